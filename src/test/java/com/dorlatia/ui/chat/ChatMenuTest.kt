/*
 * Exercises the partner menu opened from the chat toolbar: viewing the profile, toggling the
 * favourite, blocking and reporting. menuItem opens the menu, optionally checks the labels in
 * order, taps one item and settles. The item list depends on the partner: a level 99 member gets
 * no block entry, so report moves up to position 2. The report test also stops the backend to
 * check the network error path.
 */
package com.dorlatia.ui.chat

import android.view.View
import android.widget.TextView
import com.dorlatia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ChatMenuTest : ChatTestBase() {
    /** Taps item [pos] of the partner menu, after checking its [items] when given. */
    private fun menuItem(pos: Int, vararg items: Int) {
        val menu = rv(R.id.rvMenu, openMenu())
        // Labels are compared by resolving each string id, so their order in the menu is checked
        // as well.
        if (items.isNotEmpty()) assertEquals(items.map { string(it) }, texts(menu))
        row(menu, pos).performClick()
        settle(500)
    }

    /**
     * Visibility of the favourite star in the toolbar, which tracks the partner's favourite state.
     */
    private val star get() = activity.findViewById<View>(R.id.ivToolbarFav).visibility

    @Test
    fun menuOpensProfileTogglesFavouriteAndBlockLeaves() {
        send(2, 1, "Hi")
        openChatFromList()
        assertEquals(View.VISIBLE, star)
        // Member 2 starts as a favourite, so the second item offers removing it.
        menuItem(0, R.string.menu_profile, R.string.dlg_remove_fav, R.string.dlg_add_block, R.string.menu_report)
        waitFor(R.id.nav_member)
        // Opened from a chat, the profile hides its chat button.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnChat).visibility)
        waitUntil("detail") { activity.findViewById<TextView>(R.id.tvNickname).text.isNotEmpty() }
        navHost.navController.navigateUp()
        waitFor(R.id.nav_chat)
        menuItem(1)
        waitUntil("star gone") { star == View.GONE }
        // Blocking leaves the chat and returns to the chat list.
        menuItem(2)
        waitFor(R.id.nav_chat_list)
    }

    @Test
    fun reportFromServiceMenuSendsTypeThenNetworkError() {
        send(15, 1, "How can we help?", "Service Amy", level = 99)
        openChatFromList()
        menuItem(2, R.string.menu_profile, R.string.dlg_add_fav, R.string.menu_report)
        waitFor(R.id.nav_report)
        // Sent with the default report type; the screen then closes back to the chat with a
        // thank-you toast.
        click(R.id.btnSend)
        waitFor(R.id.nav_chat)
        assertEquals("Thank you, we will look into Service Amy's account", ShadowToast.getTextOfLatestToast())

        menuItem(2)
        waitFor(R.id.nav_report)
        click(R.id.btnReportType2)
        // With the backend stopped, the send fails, so the network error toast must show and the
        // report screen stays open.
        server.stop()
        click(R.id.btnSend)
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast() == string(R.string.error_network) }
        assertEquals(R.id.nav_report, destination)
    }
}
