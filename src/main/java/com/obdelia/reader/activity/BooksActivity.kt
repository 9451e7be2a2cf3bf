/*
 * Hosts the reader's main screen: a navigation drawer whose items swap destinations in a
 * NavHostFragment, open bottom sheets, or start other activities. onCreate wires the drawer,
 * header and nav controller. onResume then checks the session, registers one broadcast receiver
 * under three actions, and may queue background work; onPause unregisters it. Throughout, a
 * toolbar title equal to the app name serves as the sign that the bookshelf destination is
 * showing. That test decides whether auto-download and sync are started and whether download
 * snackbars are shown. Sync is queued only after an IO-thread database count finds pending books,
 * and then only after a five-second delay.
 */
package com.obdelia.reader.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.obdelia.reader.R
import com.obdelia.reader.activity.accountSettingsAndProfile.AccountSettingsAndProfileActivity
import com.obdelia.reader.bottomSheets.BookInfoBottomSheetDialogFragment
import com.obdelia.reader.bottomSheets.ContactFormBottomSheetDialogFragment
import com.obdelia.reader.bottomSheets.FiltersBottomSheetDialogFragment
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.fragment.FiltersListener
import com.obdelia.reader.services.DownloadAllUserBooksWorker
import com.obdelia.reader.services.SyncAndGetUpdatesFromServerWorker
import com.obdelia.reader.session.Session
import com.obdelia.reader.settings.OBCUserSettings
import com.obdelia.reader.utils.TimeHelper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

class BooksActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * The four lateinit fields are assigned only in onCreate; onResume, the receiver and the
     * public helpers read them, so none may run before onCreate finishes.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var sessionGlobal: Session
    private lateinit var navController: NavController
    private lateinit var textViewEmail: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_books)
        toolbar = findViewById(R.id.app_bar)
        setSupportActionBar(toolbar)
        toolbar.navigationIcon?.setTint(Color.WHITE)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle is subclassed so each drawer opening re-reads the email from the session,
        // while the username is set only once in onCreate.
        val toggle = object : ActionBarDrawerToggle(this, drawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                updateHeaderViewEmail()
            }
        }
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        navigationView.setCheckedItem(R.id.nav_bookshelf)

        val headerView = navigationView.getHeaderView(0)
        sessionGlobal = Session.getInstance(this)

        val usernameView = headerView.findViewById<TextView>(R.id.textView_username)
        usernameView.text = sessionGlobal.username

        textViewEmail = headerView.findViewById(R.id.textView_email)
        textViewEmail.text = sessionGlobal.email

        val headerLayout = headerView.findViewById<RelativeLayout>(R.id.view_account)
        headerLayout.setOnClickListener {
            goToAccountSettingsAndProfile()
        }

        // The cast throws if the fragment_books container holds anything other than a
        // NavHostFragment.
        val host = supportFragmentManager.findFragmentById(R.id.fragment_books) as NavHostFragment
        navController = host.navController
    }

    private fun updateHeaderViewEmail() {
        Timber.d("updateHeaderViewEmail")
        textViewEmail.text = sessionGlobal.email
    }

    override fun onResume() {
        // This runs first, so a missing session logs out before any worker is queued. The rest of
        // onResume still runs, because logout only finishes the activity.
        checkIfSessionExist()
        setBroadcastReceiverFilters()

        // Auto-download starts only when the user setting is on and the bookshelf title is
        // showing. Repeated resumes cannot stack downloads, because the work is enqueued as unique
        // with the KEEP policy.
        if (OBCUserSettings.isAutoDownloadSet(this)) {
            if (toolbar.title.equals(getString(R.string.app_name))) {
                startDownloadAllUserBooksWorker()
            }
        }

        if (toolbar.title.equals(getString(R.string.app_name))) {
            evalToStartSyncAndGetUpdatesFromServerWorker()
        }

        super.onResume()
    }

    override fun onPause() {
        Timber.d("OnPause")
        // One call removes all three filters registered for this receiver in
        // setBroadcastReceiverFilters. Registration happens in onResume and removal here, so the
        // pair stays balanced across the lifecycle.
        unregisterReceiver(broadcastReceiver)
        super.onPause()
    }

    /**
     * The same receiver object is registered once per action, and onReceive tells the three apart
     * by checking intent.action.
     */
    private fun setBroadcastReceiverFilters() {
        with(IntentFilter("com.obdelia.reader.BROADCAST_ACTION_BOOK_DOWNLOADED")) {
            registerReceiver(broadcastReceiver, this)
        }

        with(IntentFilter("com.obdelia.reader.BROADCAST_ACTION_LOGOUT")) {
            registerReceiver(broadcastReceiver, this)
        }

        with(IntentFilter("com.obdelia.reader.BROADCAST_ACTION_BOOK_NEW_VERSION_DOWNLOADED")) {
            registerReceiver(broadcastReceiver, this)
        }
    }

    private fun checkIfSessionExist() {
        val session = Session.getInstance(this)
        if (!session.doesSessionExist()) {
            logout()
        }
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
        else super.onBackPressed()
    }

    private fun goToAccountSettingsAndProfile() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)

        val intent = Intent(this, AccountSettingsAndProfileActivity::class.java)
        startActivity(intent)
    }

    /**
     * Returning true marks the tapped item as checked in the drawer. Only the three destination
     * items do this, so settings, contact, bug reports, feedback and logout leave the previous
     * highlight in place. The drawer is closed for every item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var shouldSetCheckedItem = false

        when (item.itemId) {
            R.id.nav_user_cloud_books -> {
                navController.navigate(R.id.navigation_user_cloud_books)
                toolbar.title = getString(R.string.user_cloud_books)
                shouldSetCheckedItem = true
            }
            R.id.nav_bookshelf -> {
                navController.navigate(R.id.navigation_bookshelf)
                toolbar.title = getString(R.string.app_name)
                shouldSetCheckedItem = true
            }
            R.id.nav_community_books -> {
                navController.navigate(R.id.navigation_community_books)
                toolbar.title = getString(R.string.community_books)
                shouldSetCheckedItem = true
            }
            R.id.nav_settings -> goToSettings()
            // contact form types: 0 = contact, 1 = report bugs, 2 = feedback
            R.id.nav_contact_onlinebookclub -> showContactForm(0)
            R.id.nav_report_bugs -> showContactForm(1)
            R.id.nav_feedback_and_feature_requests -> showContactForm(2)
            R.id.nav_logout -> logout()
        }
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
        return shouldSetCheckedItem
    }

    /**
     * Types 2 and 0 open their pages in an external viewer through ACTION_VIEW. Type 1, and any
     * other value, falls through to the in-app contact bottom sheet, which receives the type and
     * the shared session.
     */
    fun showContactForm(type: Int) {
        if (type == 2) {
            val uri = "https://forums.readers.example/viewforum.php?f=3"
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri))
            startActivity(intent)
        } else if (type == 0) {
            val uri = "https://forums.readers.example/contact.php"
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri))
            startActivity(intent)
        } else {
            val contactFormBottomSheetDialogFragment = ContactFormBottomSheetDialogFragment()
            contactFormBottomSheetDialogFragment.type = type
            contactFormBottomSheetDialogFragment.session = sessionGlobal
            val tag = "ContactFormBottomSheet"
            contactFormBottomSheetDialogFragment.show(supportFragmentManager, tag)
        }
    }

    /**
     * This mirrors the drawer's community-books branch for callers outside the drawer. It also
     * sets the checked item itself, because no drawer selection event returns true here.
     */
    fun goToCommunityBooks() {
        navController.navigate(R.id.navigation_community_books)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setCheckedItem(R.id.nav_community_books)
        toolbar.title = getString(R.string.community_books)
    }

    /**
     * The sheet gets the book and session by direct property assignment, not through fragment
     * arguments, and is shown under a fixed tag.
     */
    fun showBookInfo(book: OBCBook) {
        val bookInfoBottomSheetDialogFragment = BookInfoBottomSheetDialogFragment()
        bookInfoBottomSheetDialogFragment.bookBase = book
        bookInfoBottomSheetDialogFragment.session = sessionGlobal
        val tag = "BookInfoBottomSheet"
        bookInfoBottomSheetDialogFragment.show(supportFragmentManager, tag)
    }

    /**
     * The values are copied onto the sheet's properties one by one. The raw and display forms of
     * each filter are passed separately, and the listener is how the sheet reports choices back to
     * the calling fragment.
     */
    fun showFiltersBottomSheet(
        listener: FiltersListener,
        filtersCount: Int,
        sortFilter: String,
        sortFilterForDisplay: String,
        genreFilter: String,
        genreFilterForDisplay: String,
        hashtagsFilter: String,
        hashtagsFilterForDisplay: String
    ) {
        val filtersBottomSheetDialogFragment = FiltersBottomSheetDialogFragment()
        filtersBottomSheetDialogFragment.listener = listener
        filtersBottomSheetDialogFragment.filtersCount = filtersCount
        filtersBottomSheetDialogFragment.sortFilter = sortFilter
        filtersBottomSheetDialogFragment.sortFilterForDisplay = sortFilterForDisplay
        filtersBottomSheetDialogFragment.genreFilter = genreFilter
        filtersBottomSheetDialogFragment.genreFilterForDisplay = genreFilterForDisplay
        filtersBottomSheetDialogFragment.hashtagsFilter = hashtagsFilter
        filtersBottomSheetDialogFragment.hashtagsFilterForDisplay = hashtagsFilterForDisplay
        val tag = "FiltersBottomSheet"
        filtersBottomSheetDialogFragment.show(supportFragmentManager, tag)
    }

    private fun goToSettings() {
        val intent = Intent(this, OBCUserSettingsActivity::class.java)
        startActivity(intent)
    }

    /**
     * The session is cleared before starting the login screen. NEW_TASK plus CLEAR_TASK drops
     * every activity in the current task, so back cannot return here, and finish ends this
     * instance at once.
     */
    fun logout() {
        Session.getInstance(this).unsetSession()
        val launcherIntent = Intent(this, LoginActivity::class.java)
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(launcherIntent)
        finish()
    }

    /**
     * When the bookshelf is already the checked drawer item, this returns without navigating, so a
     * repeat tap on the snackbar action adds no duplicate destination.
     */
    private fun navToBookshelf() {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val checked = navigationView.checkedItem
        if (checked != null && checked.itemId == R.id.nav_bookshelf) return
        navController.navigate(R.id.navigation_bookshelf)
        toolbar.title = getString(R.string.app_name)
        navigationView.setCheckedItem(R.id.nav_bookshelf)
    }

    /**
     * Anonymous receiver held in a field, so the instance registered in onResume is the same one
     * unregistered in onPause.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("BroadcastReceiver onReceive")
            if (intent.action == "com.obdelia.reader.BROADCAST_ACTION_BOOK_DOWNLOADED") {
                Timber.d("BROADCAST_ACTION_BOOK_DOWNLOADED")
                // The download snackbar appears only away from the bookshelf, where the new book
                // would not be visible. It is indefinite, so it stays until dismissed or until its
                // action navigates to the bookshelf.
                if (!toolbar.title.equals(getString(R.string.app_name))) {
                    val snackbar = Snackbar.make(
                        findViewById<View>(android.R.id.content),
                        getString(R.string.import_publication_success),
                        Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction(R.string.go_to_my_books) {
                        navToBookshelf()
                    }
                    snackbar.show()
                }
            } else if (intent.action == "com.obdelia.reader.BROADCAST_ACTION_LOGOUT") {
                Timber.d("BROADCAST_ACTION_LOGOUT")
                // A logout broadcast takes the same path as the drawer's logout item, clearing the
                // session and restarting at login.
                logout()
            } else if (intent.action == "com.obdelia.reader.BROADCAST_ACTION_BOOK_NEW_VERSION_DOWNLOADED") {
                Timber.d("BROADCAST_ACTION_BOOK_NEW_VERSION_DOWNLOADED")
                if (!toolbar.title.equals(getString(R.string.app_name))) {
                    val snackbar = Snackbar.make(
                        findViewById<View>(android.R.id.content),
                        getString(R.string.download_book_new_version_success),
                        Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction(R.string.go_to_my_books) {
                        navToBookshelf()
                    }
                    snackbar.show()
                }
            }
        }
    }

    private fun startDownloadAllUserBooksWorker() {
        // Without a connection, nothing is enqueued and nothing is retried until the next
        // qualifying onResume.
        if (!NetworkState.isConnectionAvailable(this)) return

        val work = OneTimeWorkRequest.Builder(DownloadAllUserBooksWorker::class.java)
            .addTag("com.obdelia.reader.DownloadAllUserBooksWorker").build()
        WorkManager.getInstance(this)
            .enqueueUniqueWork("com.obdelia.reader.DownloadAllUserBooksWorker", ExistingWorkPolicy.KEEP, work)
    }

    private fun evalToStartSyncAndGetUpdatesFromServerWorker() {
        Timber.d("evalToStartSyncAndGetUpdatesFromServerWorker")

        // Each cutoff is a millisecond timestamp that lies a fixed span before now. For now =
        // 20,000,000, the cutoffs are 19,100,000, 19,400,000 and 5,600,000. The DAO query decides
        // how each cutoff is applied.
        val now = TimeHelper.getCurrentUnixTimestampInMillis()
        val timeSinceCreation = now - 900000 // 15 min
        val timeToFailedAttempt = now - 600000 // 10 min
        val timeToSync = now - 14400000 // 4 uur

        Timber.d("now: $now, timeSinceCreation: $timeSinceCreation, timeToFailedAttempt: $timeToFailedAttempt, timeToSync: $timeToSync")

        // The query runs on an IO thread in a fresh scope that is not tied to the activity
        // lifecycle, so it can finish after the activity has paused.
        CoroutineScope(Dispatchers.IO).launch {
            val db = BookDatabase.getDatabase(applicationContext)
            val booksToSyncCount = db.booksDao()
                .getBooksToSyncCount(sessionGlobal.userId, timeSinceCreation, timeToFailedAttempt, timeToSync)
            Timber.d("booksToSyncCount: $booksToSyncCount")
            // A count of zero or less means there is nothing to sync, so no executor is created
            // and no work is queued.
            if (booksToSyncCount <= 0) return@launch

            // Each qualifying resume creates its own single-thread scheduler just to delay the
            // enqueue by five seconds. Duplicate requests are then collapsed by the unique-work
            // KEEP policy.
            val worker =
                Executors.newSingleThreadScheduledExecutor()
            worker.schedule({
                startSyncAndGetUpdatesFromServerWorker()
            }, 5, TimeUnit.SECONDS)
            // The delayed task still runs after shutdown; then the executor's thread ends.
            worker.shutdown()
        }
    }

    private fun startSyncAndGetUpdatesFromServerWorker() {
        Timber.d("startSyncAndGetUpdatesFromServerWorker")

        // The connection is checked at enqueue time, five seconds after the count, not when the
        // decision to sync was made.
        if (!NetworkState.isConnectionAvailable(this)) return

        val work = OneTimeWorkRequest.Builder(SyncAndGetUpdatesFromServerWorker::class.java)
            .addTag("com.obdelia.reader.SyncAndGetUpdatesFromServerWorker").build()
        // KEEP leaves any pending or running sync with this unique name in place and discards the
        // new request.
        WorkManager.getInstance(this)
            .enqueueUniqueWork("com.obdelia.reader.SyncAndGetUpdatesFromServerWorker", ExistingWorkPolicy.KEEP, work)
    }

}
