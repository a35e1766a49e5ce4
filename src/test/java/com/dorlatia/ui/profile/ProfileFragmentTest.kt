/*
 * Robolectric tests of the profile screen reached from home's side menu. Each test logs in, opens
 * the PERSONAL category through openSideMenu and waits for the profile destination before tapping
 * anything. The tests check that four buttons open screens with the expected toolbar titles and
 * return through the toolbar's navigation icon, and that leaving before replies arrive keeps the
 * app on profile. They also check that the chat-sound checkbox and the push button act at once.
 */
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
    fun buttonsOpenTheFourScreensWithTitleAndBackArrow() {
        openProfile()
        listOf(Triple(R.id.btnModify, R.id.nav_modify_profile, "Edit profile"),
            Triple(R.id.btnPreview, R.id.nav_preview_profile, "Preview profile"),
            Triple(R.id.btnMembership, R.id.nav_membership, "Membership"),
            Triple(R.id.btnChangePwd, R.id.nav_change_password, "Change password")).forEach { (button, dest, title) ->
            find<View>(button).performClick()
            waitFor(dest)
            assertEquals(title, text(R.id.tvToolbarTitle))
            // The navigation button is looked up again on each pass, because find reads the view
            // of the fragment now shown, which here is the opened screen rather than profile.
            navigationButton().performClick()
            waitFor(R.id.nav_profile)
        }
    }

    @Test
    fun screensLeftBeforeTheirDataArrives() {
        openProfile()
        for (button in listOf(R.id.btnModify, R.id.btnPreview, R.id.btnMembership)) {
            leaveBeforeReplies { find<View>(button).performClick(); settle(200) }
            assertEquals(R.id.nav_profile, destination)
        }
    }

    @Test
    fun chatSoundSavesAtOnceAndPushOpensNotificationSettings() {
        openProfile()
        find<CheckBox>(R.id.cbChatMute).performClick()
        // The preference is read straight after the tap with no settle, so the click itself must
        // store the value.
        assertFalse(PreferencesUtil.instance.isChatSoundTurn)
        find<View>(R.id.btnPush).performClick()
        // nextStartedActivity takes the most recently started intent off Robolectric's queue, so
        // the push button must start the settings activity directly.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
