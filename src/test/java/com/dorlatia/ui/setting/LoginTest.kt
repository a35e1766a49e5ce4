/*
 * Robolectric tests of login, logout, the remember option and the forgot-password page. They are
 * checked through the stored preferences, the fields shown and the backend's replies, while the
 * SettingTestSupport helpers type into and tap the current screen's views.
 */
package com.dorlatia.ui.setting

import android.webkit.WebView
import android.widget.CheckBox
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoginTest : SettingTestSupport() {
    @Test
    fun rightPasswordStoresTokenAndOpensHome() {
        loginAs("0911000003", "pass0003")
        assertTrue(prefs.token.isNotBlank())
        assertEquals(3, prefs.memberId)
        // The password must not appear in any message logged during the login.
        assertTrue(ShadowLog.getLogs().none { "pass0003" in it.msg })
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        launch()
        waitFor(R.id.nav_login)
        type(R.id.etPhone, "0911000003")
        type(R.id.etPassword, "wrong1")
        click(R.id.btnLogin)
        // The dialog text comes from the server's reply, so the test waits for it rather than
        // reading it at once.
        waitUntil("server message") { dialogMessage() == "Wrong mobile number or password" }
        assertEquals(R.id.nav_login, destination)
        assertFalse(prefs.isLogin)
    }

    @Test
    fun rememberFillsFormOnNextStartUncheckedClearsIt() {
        loginAs("0911000003", "pass0003")
        click(R.id.btnLogout)
        launch()
        waitFor(R.id.nav_login)
        assertEquals(listOf("0911000003", "pass0003"), listOf(text(R.id.etPhone), text(R.id.etPassword)))
        // The box is checked because the form was remembered, so this tap unchecks it before the
        // second login.
        click(R.id.cbRemember)
        click(R.id.btnLogin)
        waitFor(R.id.nav_home)
        click(R.id.btnLogout)
        launch()
        waitFor(R.id.nav_login)
        assertEquals(listOf("", ""), listOf(text(R.id.etPhone), text(R.id.etPassword)))
        assertFalse(v<CheckBox>(R.id.cbRemember).isChecked)
    }

    @Test
    fun forgotPasswordShowsConfigPage() {
        launch()
        waitFor(R.id.nav_login)
        click(R.id.btnForgotPassword)
        waitFor(R.id.nav_forgot_password)
        assertEquals(prefs.initialConfigData!!.forgot, shadowOf(v<WebView>(R.id.wvForgot)).lastLoadedUrl)
    }

    @Test
    fun logoutEndsSessionAndShowsLogin() {
        loginAs("0911000003", "pass0003")
        val token = prefs.token
        click(R.id.btnLogout)
        waitFor(R.id.nav_login)
        assertFalse(prefs.isLogin)
        // The old token is retried until the membership call answers code 4010, instead of being
        // checked only once.
        waitUntil("server drops the token") {
            AppClientManager.instance.service.getMyMemberShip(token).execute().body()!!.code == 4010
        }
    }
}
