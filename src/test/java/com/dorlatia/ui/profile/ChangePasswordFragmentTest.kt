/*
 * Opens change password from the side menu as a seed member and checks what submitting it does.
 * enter fills the password field and one more field, taps a button and settles for 1000. With its
 * defaults it submits the change form; with the login ids it logs in, where the phone goes in as
 * the confirm argument. The first test changes the password, logs out and checks that only the new
 * password logs in.
 */
package com.dorlatia.ui.profile

import android.view.View
import android.widget.EditText
import com.dorlatia.R
import com.dorlatia.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordFragmentTest : ProfileTestSupport() {
    private fun openChangePassword() {
        loginAs("0911000003", "pass0003")
        openSideMenu(Constants.Category.CHANGEPWD)
        waitFor(R.id.nav_change_password)
    }

    private fun enter(pwd: String, confirm: String, button: Int = R.id.btnModify, field: Int = R.id.etPasswordConfirm) {
        find<EditText>(R.id.etPassword).setText(pwd)
        find<EditText>(field).setText(confirm)
        find<View>(button).performClick()
        settle(1000)
    }

    @Test
    fun newPasswordLogsInAndOldFails() {
        openChangePassword()
        assertEquals("0911000003", text(R.id.tvPhone))
        enter("newpass9", "newpass9")
        waitFor(R.id.nav_home)
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast())
        find<View>(R.id.btnLogout).performClick()
        waitFor(R.id.nav_login)
        // The old password must now be refused with the wrong-number-or-password dialog, and the
        // new one below must log in.
        enter("pass0003", "0911000003", R.id.btnLogin, R.id.etPhone)
        assertEquals("Wrong mobile number or password", dialogMessage())
        enter("newpass9", "0911000003", R.id.btnLogin, R.id.etPhone)
        waitFor(R.id.nav_home)
    }

    @Test
    fun leftBeforeTheReplyStaysWhereTheUserWent() {
        openChangePassword()
        // After submitting and leaving before the reply, the app must stay on home where the user
        // went.
        leaveBeforeReplies { enter("newpass9", "newpass9") }
        assertEquals(R.id.nav_home, destination)
    }

    @Test
    fun mismatchAndRefusedPasswordsShowTheirErrors() {
        openChangePassword()
        // Mismatched fields get error_same_pwd and a short matching pair gets error_pwd; neither
        // leaves the screen.
        enter("abc12345", "abc12346")
        assertEquals(activity.getString(R.string.error_same_pwd), dialogMessage())
        enter("ab1", "ab1")
        assertEquals(activity.getString(R.string.error_pwd), dialogMessage())
        assertEquals(R.id.nav_change_password, destination)
    }
}
