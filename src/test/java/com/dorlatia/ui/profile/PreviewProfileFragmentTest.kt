/*
 * Opens the own-profile preview from the side menu and checks that it shows the stored member
 * data, for a VIP member and for a service account. openPreview waits until the nickname matches,
 * since the data fills in after the screen opens.
 */
package com.dorlatia.ui.profile

import android.view.View
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewProfileFragmentTest : ProfileTestSupport() {
    private fun openPreview(mobile: String, password: String, nickname: String) {
        loginAs(mobile, password)
        openSideMenu(Constants.Category.PREVIEW)
        waitFor(R.id.nav_preview_profile)
        waitUntil("my data") { text(R.id.tvNickname) == nickname }
    }


    @Test
    fun showsMyDataAndOpensModify() {
        openPreview("0911000001", "pass0001", "Ethan")
        // The age is read from the stored member data, so the expected info line does not depend
        // on today's date.
        val age = PreferencesUtil.instance.myData!!.age
        assertEquals("Taipei City · $age · Software engineer", text(R.id.tvInfo))
        assertEquals(listOf("Male", "Taipei City", "Master", "Aries", "178", "VIP"),
            listOf(R.id.etGender, R.id.etResidence, R.id.etEducation, R.id.etConstellation, R.id.etHeight, R.id.tvLevel).map(::text))
        // There is one dot tab per photo, and this member has two.
        assertEquals(2, find<TabLayout>(R.id.tlDotsPhoto).tabCount)
        find<View>(R.id.btnModify).performClick()
        waitFor(R.id.nav_modify_profile)
    }

    @Test
    fun serviceShowsItsGroupInsteadOfALevel() {
        openPreview("0911000099", "serv0099", "Service Amy")
        // A service account shows an empty level and makes its service group visible instead.
        assertEquals("", text(R.id.tvLevel))
        assertEquals(View.VISIBLE, find<View>(R.id.groupService).visibility)
    }
}
