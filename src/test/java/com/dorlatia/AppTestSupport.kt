package com.dorlatia

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.model.MenuData
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs the app as it runs here: the backend stand-in in-process, MainActivity under Robolectric,
 * and the main looper turned until what a test waits for shows.
 */
abstract class AppTestSupport {
    lateinit var server: BackendServer
    lateinit var activity: MainActivity

    @Before
    fun startBackend() {
        server = BackendServer.start()
        System.setProperty("dorlatia.api.url", server.apiUrl)
        System.setProperty("dorlatia.sticker.url", server.apiUrl.removeSuffix("api/"))
        FirebaseFirestore.getInstance().clearPersistence()
    }

    @After
    fun stopBackend() {
        server.stop()
    }

    fun launch(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity
    }

    /** Turns the main looper (and its clock) until [done] holds, while network replies arrive. */
    fun waitUntil(what: String, timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Turns the main looper for about [ms] milliseconds of app time, letting replies arrive. */
    fun settle(ms: Long = 1000) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Does [step] while the backend holds its replies, leaves the screen shown, then lets them arrive. */
    fun leaveBeforeReplies(step: () -> Unit) {
        synchronized(server) {
            step()
            val left = fragment<Fragment>()
            activity.onBackPressedDispatcher.onBackPressed()
            navHost.childFragmentManager.executePendingTransactions()
            waitUntil("screen left") { left.view == null }
        }
        settle()
    }

    val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    val destination get() = navHost.navController.currentDestination?.id

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> fragment(): T = navHost.childFragmentManager.primaryNavigationFragment as T

    /** Waits until [dest] shows and its loading dialog (if it loads anything) has closed. */
    fun waitFor(dest: Int) = waitUntil("destination ${activity.resources.getResourceEntryName(dest)}") {
        destination == dest && navHost.childFragmentManager.primaryNavigationFragment?.view != null &&
            ShadowDialog.getShownDialogs().none { it.javaClass == Dialog::class.java && it.isShowing }
    }

    /** Starts the app and logs in through the login screen; waits for home. */
    fun loginAs(mobile: String, password: String) {
        launch()
        waitFor(R.id.nav_login)
        activity.findViewById<EditText>(R.id.etPhone).setText(mobile)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<View>(R.id.btnLogin).performClick()
        waitFor(R.id.nav_home)
    }

    /** Taps the home menu item of [category], as a person would; returns its menu data. */
    fun openHomeMenu(category: Int): MenuData {
        val rv = activity.findViewById<RecyclerView>(R.id.rvHome)
        val menu = PreferencesUtil.instance.initialConfigData!!.home_menu
        val index = menu.indexOfFirst { it.category == category }
        rv.scrollToPosition(index)
        settle(200)
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        settle(200)
        return menu[index]
    }

    /** Message of the latest dialog. */
    fun dialogMessage(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Texts of the visible views under [root], in layout order. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        root.visibility != View.VISIBLE -> listOf()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> listOf()
    }
}
