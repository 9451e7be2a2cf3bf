package com.obdelia.reader.databinding

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.ViewDataBinding
import com.obdelia.reader.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * Every binding class in the build inflates its layout through its own inflate(LayoutInflater):
 * a view missing from the layout, or of another class than the binding casts it to, fails here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BindingsInflateTest {

    @Test
    fun everyBindingFindsItsViews() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_OBCReader))
        val dir = File(javaClass.classLoader!!.getResource("com/obdelia/reader/databinding/ActivityAboutBinding.class")!!.toURI()).parentFile
        val names = dir.list()!!.filter { it.endsWith("Binding.class") }.map { it.removeSuffix(".class") }
        assertTrue(names.toString(), names.size >= 30)
        for (name in names) {
            val type = Class.forName("com.obdelia.reader.databinding.$name")
            val binding = type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            assertTrue(name, type.isInstance(binding))
            (binding as? ViewDataBinding)?.executePendingBindings()
        }
    }
}
