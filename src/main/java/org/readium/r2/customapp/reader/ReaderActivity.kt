package org.readium.r2.customapp.reader

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obdelia.reader.databinding.ActivityReaderBinding

/**
 * Shows a book of the bookshelf, whose id comes as the "bookId" extra, in a [ReaderFragment].
 */
class ReaderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReaderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(binding.activityContainer.id, ReaderFragment.newInstance(intent.getLongExtra("bookId", 0)))
                .commit()
        }
    }
}
