/*
 * Opens the membership screen from the side menu and checks the account, the three stored times,
 * today's last login time and the first photo. Native graphics mode makes images decode with their
 * real sizes, and the photo check depends on that.
 */
package com.dorlatia.ui.profile

import android.widget.ImageView
import com.dorlatia.R
import com.dorlatia.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MembershipFragmentTest : ProfileTestSupport() {
    @Test
    fun showsAccountTimesAndFirstPhoto() {
        loginAs("0911000001", "pass0001")
        openSideMenu(Constants.Category.MYDEAL)
        waitFor(R.id.nav_membership)
        val photo = find<ImageView>(R.id.ivPhoto)
        waitUntil("membership") { text(R.id.tvAccount) == "0911000001" }
        assertEquals(listOf("2024-03-02 10:11:00", "2024-03-05 12:00:00", "2026-03-05 12:00:00"),
            listOf(text(R.id.tvCreateTime), text(R.id.tvAuthenticateTime), text(R.id.tvExpireTime)))
        // Last login is set by this very login, so only the date prefix is compared.
        assertTrue(text(R.id.tvLastLoginTime).startsWith(LocalDate.now().toString()))
        waitUntil("first photo") { (photo.drawable?.intrinsicWidth ?: 0) > 48 } // the layout's placeholder is 48 wide
    }
}
