package com.dorlatia.ui.profile

import android.provider.Settings
import android.widget.CheckBox
import android.view.View
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest : ProfileTestSupport() {
    private fun openProfile() {
        loginAs("0911000003", "pass0003")
        openSideMenu(Constants.Category.PERSONAL)
        waitFor(R.id.nav_profile)
    }

    @Test
    fun buttonsOpenTheFourScreens() {
        openProfile()
        mapOf(R.id.btnModify to R.id.nav_modify_profile, R.id.btnPreview to R.id.nav_preview_profile,
            R.id.btnMembership to R.id.nav_membership, R.id.btnChangePwd to R.id.nav_change_password).forEach { (button, dest) ->
            find<View>(button).performClick()
            waitFor(dest)
            activity.onBackPressed()
            waitFor(R.id.nav_profile)
        }
    }

    @Test
    fun chatSoundSavesAtOnceAndPushOpensNotificationSettings() {
        openProfile()
        find<CheckBox>(R.id.cbChatMute).performClick()
        assertFalse(PreferencesUtil.instances.isChatSoundTurn)
        find<View>(R.id.btnPush).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
