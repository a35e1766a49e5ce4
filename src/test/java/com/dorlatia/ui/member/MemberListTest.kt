/*
 * Checks the member list screens opened from the home menu: paging the new-friends list to its
 * end, and the All/VIP filter on the gentle list. Rows are read through the MemberTestSupport
 * helpers, which scroll to each position so every row is bound.
 */
package com.dorlatia.ui.member

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.dorlatia.R
import com.dorlatia.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberListTest : MemberTestSupport() {
    @Test
    fun newFriendsPagesToTheEndShowingVipOnly() {
        openList("01", Constants.Category.NEW, R.id.nav_member_list)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnFilter).visibility)
        // Scrolling to the last row makes the list load its next page; after settling no page
        // remains, so hasMore is false.
        rv().scrollToPosition(rv().adapter!!.itemCount - 1); settle()
        // 13 members in pages of 10 and 3; the VIP ones of both pages, newest first
        assertEquals(listOf("Zoe", "Olivia", "Ava", "Noah", "Jacob"), names())
        assertFalse(fragment<MemberListFragment>().hasMore)
        assertEquals("Doctorate Kaohsiung Doctor", text(row(0), R.id.tvContent))
        // Age is matched as a pattern, since it depends on the current date.
        assert(text(row(0), R.id.tvAge).matches(Regex("\\d+ years old")))
    }

    @Test
    fun filterTogglesAllAndVipInTwoColumns() {
        openList("02", Constants.Category.GENTLE, R.id.nav_member_list)
        assertEquals(2, (rv().layoutManager as GridLayoutManager).spanCount)
        assertEquals(7, rv().adapter!!.itemCount)
        // Each tap flips the filter and relabels the button: VIP shows three of the seven rows,
        // and All restores all seven.
        activity.findViewById<View>(R.id.btnFilter).performClick(); settle(200)
        assertEquals("VIP", text(R.id.btnFilter))
        assertEquals(listOf("Ethan", "Noah", "Jacob"), names())
        activity.findViewById<View>(R.id.btnFilter).performClick(); settle(200)
        assertEquals("All", text(R.id.btnFilter))
        assertEquals(7, rv().adapter!!.itemCount)
    }
}
