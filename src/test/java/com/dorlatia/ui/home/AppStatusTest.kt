/*
 * Drives the launched app under Robolectric and checks how it reacts to the Firestore config
 * documents, the member's own document and an incoming push message. Each test writes or deletes
 * Firestore documents, then launches or logs in through the AppTestSupport helpers and settles. It
 * then reads back the latest dialog, the navigation destination, the next started activity or the
 * server's recorded requests. The two private dialog helpers read whatever dialog was shown last,
 * so they must be called after the dialog appears, and the cast fails if that dialog is not an
 * AlertDialog.
 */
package com.dorlatia.ui.home

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.dorlatia.AppTestSupport
import com.dorlatia.R
import com.dorlatia.ui.SplashFragment
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.firebase.AppFirebaseMessagingService
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStatusTest : AppTestSupport() {
    /**
     * A getter, so every use goes through FirebaseFirestore.getInstance() instead of holding one
     * instance across the test.
     */
    private val db get() = FirebaseFirestore.getInstance()

    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! makes the test fail outright if the dialog has no standard message view, instead of
     * comparing against null.
     */
    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun shutDownStopsSplashAndClosesApp() {
        // The flag is written before launch, so it is already in place when the splash reads the
        // config.
        db.collection("fir_col_config").document("app_shut_down").set(mapOf("android" to true))
        launch()
        // The splash must report both loaded and counting down; after settling, the destination is
        // still the splash, so the shut-down stops navigation.
        waitUntil("splash ready") { fragment<SplashFragment>().run { isLoaded && isCountDown } }
        settle(500)
        assertEquals(R.id.nav_splash, destination)
        assertEquals(activity.getString(R.string.dlg_server_offline), message(dialog()))
        // Confirming the offline dialog must finish the activity.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(100)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun versionLimitOffersUpdateOnlyForAnotherVersion() {
        // Kept as a reference so the same document can be rewritten while the app is running.
        val limit = db.collection("fir_col_config").document("app_version_limit")
        limit.set(mapOf("android" to "1.0.0", "android_url" to "http://127.0.0.1/app.apk"))
        launch()
        waitFor(R.id.nav_login)
        // A limit of 1.0.0 gives no dialog, while rewriting it to 1.1.0 at runtime does, so the
        // check follows live document changes.
        assertNull(ShadowDialog.getLatestDialog())
        limit.set(mapOf("android" to "1.1.0", "android_url" to "http://127.0.0.1/app.apk"))
        settle(300)
        assertEquals(activity.getString(R.string.dlg_update_version), message(dialog()))
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(100)
        // The update button must start an activity whose data is the android_url from the limit
        // document.
        assertEquals("http://127.0.0.1/app.apk", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun onlineWhileShownOfflineInBackground() {
        loginAs("0911000001", "pass0001")
        val me = db.collection("fir_col_members").document("1")
        // The result of get() is read straight away, so the loop relies on waitUntil retrying
        // until the task has a value; Firestore returns numbers as Long, hence 1L and 0L.
        waitUntil("online") { me.get().result.data!!["online"] == 1L }
        // Pausing the activity must set the member offline.
        getInstrumentation().callActivityOnPause(activity)
        waitUntil("offline") { me.get().result.data!!["online"] == 0L }
        // Only an existing member document is updated
        me.delete()
        // Resuming is where the app would mark the member online again.
        getInstrumentation().callActivityOnResume(activity)
        settle(300)
        assertFalse(me.get().result.exists())
    }

    @Test
    fun pushOpensChatAndTokenGoesWithLogin() {
        loginAs("0911000001", "pass0001")
        val token = PreferencesUtil.instance.fcmToken
        assertTrue(token.isNotEmpty())
        // The stored FCM token must equal the token field of the last initial/login request; each
        // recorded request is a pair of path and JSON body.
        assertEquals(token, server.requests.last { it.first == "initial/login" }.second["token"].asString)
        // The service is built by Robolectric and given a message whose data carries mem_id 2,
        // which must open the chat with memberId 2 as an Int argument.
        Robolectric.buildService(AppFirebaseMessagingService::class.java).get()
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("mem_id", "2") }))
        waitFor(R.id.nav_chat)
        assertEquals(2, fragment<Fragment>().requireArguments().getInt("memberId"))
    }
}
