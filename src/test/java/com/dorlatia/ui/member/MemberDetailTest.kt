/*
 * Opens a member's detail from a member list as different seed viewers and checks what it shows
 * and what chat and block do. Each test logs in through openList and taps a row through
 * openMember. It then presses buttons with tap and reads dialogs through the shared
 * MemberTestSupport helpers. Whether chat opens depends on the levels of the viewer and the
 * member: some pairs get a dialog whose message comes from the stored initial config, others reach
 * the chat screen.
 */
package com.dorlatia.ui.member

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberDetailTest : MemberTestSupport() {
    /**
     * Settles after the click so dialogs and navigation have appeared before the next assertion.
     */
    private fun tap(id: Int) { activity.findViewById<View>(id).performClick(); settle(300) }
    /**
     * A getter, so it reads the config stored by the current login.
     */
    private val config get() = PreferencesUtil.instance.initialConfigData!!

    @Test
    fun detailShowsTheMember() {
        openList("02", Constants.Category.GENTLE, R.id.nav_member_list)
        openMember("Ethan")
        assertEquals("Ethan", text(R.id.tvNickname))
        assertEquals("VIP", text(R.id.tvLevel))
        // The middle field is an age, so it is matched as digits rather than a fixed value.
        assert(text(R.id.tvInfo).matches(Regex("Taipei City · \\d+ · Software engineer")))
        assertEquals("3", text(R.id.tvFavorite))
        assertEquals("4", text(R.id.tvWatched))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivFav).visibility)
        // The photo pager holds one page per photo, two for this member.
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.vpPhoto).adapter!!.itemCount)
    }

    @Test
    fun blockingStopsChatAndDropsTheMemberFromTheList() {
        openList("02", Constants.Category.GENTLE, R.id.nav_member_list)
        openMember("Ethan")
        // Blocking asks for confirmation; after OK the block icon shows and chat is refused with
        // the blocked_member message.
        tap(R.id.btnBlock)
        assertEquals("Block this member", dialogMessage())
        pressOk()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivBlock).visibility)
        tap(R.id.btnChat)
        assertEquals(activity.getString(R.string.blocked_member), dialogMessage())
        dialog().dismiss()
        back(R.id.nav_member_list)
        // Back on the list, the blocked member must be gone.
        assertFalse("Ethan" in names())
    }

    @Test
    fun detailLeftBeforeItLoadsOrTappedAfterItFailed() {
        openList("01", Constants.Category.LADY, R.id.nav_member_list)
        // The tap is made inside leaveBeforeReplies, and afterwards the destination must still be
        // the list.
        leaveBeforeReplies { row(names().indexOf("Olivia")).performClick(); settle(200) }
        assertEquals(R.id.nav_member_list, destination)
        // With the server stopped the detail still opens, but the block and chat taps must leave
        // it on the detail.
        server.stop()
        row(0).performClick()
        waitFor(R.id.nav_member)
        tap(R.id.btnBlock)
        tap(R.id.btnChat)
        assertEquals(R.id.nav_member, destination)
    }

    @Test
    fun baseViewerCannotChat() {
        openList("03", Constants.Category.LADY, R.id.nav_member_list)
        openMember("Olivia")
        tap(R.id.btnChat)
        assertEquals(config.base_to_other_message, dialogMessage())
    }

    @Test
    fun vipViewerChatsWithVipOnly() {
        openList("01", Constants.Category.LADY, R.id.nav_member_list)
        openMember("Mia")
        tap(R.id.btnChat)
        assertEquals(config.vip_to_base_message, dialogMessage())
        dialog().dismiss()
        back(R.id.nav_member_list)
        openMember("Olivia")
        tap(R.id.btnChat)
        waitFor(R.id.nav_chat)
    }

    @Test
    fun serviceViewerChatsWithBaseMember() {
        // Logged in directly because this account's password does not follow the pass00 pattern
        // that openList builds.
        loginAs("0911000099", "serv0099")
        openHomeMenu(Constants.Category.LADY)
        waitFor(R.id.nav_member_list); settle()
        openMember("Mia")
        tap(R.id.btnChat)
        waitFor(R.id.nav_chat)
    }
}
