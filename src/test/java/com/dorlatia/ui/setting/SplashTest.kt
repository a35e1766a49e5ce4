/*
 * Robolectric tests of the splash start: the stored config, the unpacked icon pack, the skipped
 * fetch when Firestore's config update time matches the stored one, and network failures.
 * setConfigUpdate writes that update time to the in-memory Firestore document. The
 * dorlatia.api.url system property points later launches at a "down/" path of the backend, which
 * the tests expect to fail.
 */
package com.dorlatia.ui.setting

import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.dorlatia.utils.firebase.FirebaseConstants
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashTest : SettingTestSupport() {
    private fun setConfigUpdate(seconds: Long) = FirebaseFirestore.getInstance().collection(FirebaseConstants.FIR_COL_CONFIG)
        .document(FirebaseConstants.APP_INITIAL).set(mapOf(FirebaseConstants.AppInitial.UPDATE to Timestamp(seconds, 0)))

    @Test
    fun firstStartStoresConfigAndUnpacksIconsThenLogin() {
        launch()
        waitFor(R.id.nav_login)
        assertEquals("Male", activity.genderList.first().title)
        assertTrue(File(activity.getExternalFilesDir(""), "icon/menu_gentle.png").isFile)
    }

    @Test
    fun sameUpdateTimeSkipsFetchOtherTimeFetchesAndFailureShowsNetworkError() {
        setConfigUpdate(1700000000)
        launch()
        waitFor(R.id.nav_login)
        assertEquals(1700000000L, prefs.initUpdateTime)
        // The launch that follows still reaches login, because the update time is unchanged and so
        // no fetch is made.
        System.setProperty("dorlatia.api.url", server.apiUrl + "down/")
        launch()
        waitFor(R.id.nav_login)
        // A newer time forces a fetch, which fails and leaves the app on splash with the network
        // error dialog.
        setConfigUpdate(1700000001)
        launch()
        waitUntil("network error") { dialogMessage() == activity.getString(R.string.error_network) }
        assertEquals(R.id.nav_splash, destination)
    }

    @Test
    fun failedIconPackShowsNetworkError() {
        // The icon pack URL is pointed at a file the test expects to be missing, so its download
        // fails.
        server.config.addProperty("icon_resource_pack", server.apiUrl + "../files/none.zip")
        launch()
        waitUntil("network error") { dialogMessage() == activity.getString(R.string.error_network) }
    }

    @Test
    fun tokenLoginHttpErrorStillOpensHome() {
        setConfigUpdate(1700000000)
        loginAs("0911000003", "pass0003")
        System.setProperty("dorlatia.api.url", server.apiUrl + "down/")
        launch()
        waitFor(R.id.nav_home)
    }

    @Test
    fun startWhenLoggedInSendsTokenAndReadTimesAndStoresNewLoginData() {
        loginAs("0911000003", "pass0003")
        assertTrue(prefs.loginData!!.activity)
        openHomeMenu(Constants.Category.ACTIVITY)
        launch()
        waitFor(R.id.nav_home)
        assertFalse(prefs.loginData!!.activity)
        assertTrue(prefs.loginData!!.friendship)
    }
}
