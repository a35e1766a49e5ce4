/*
 * Checks the chat history list of member 1, whose rows are written to Firestore with send before
 * logging in. openList logs in and opens the list from the HISTORY home menu item. The first test
 * checks the newest-first order, the sticker and service rows and the row time, then opens a chat
 * by tapping a row. The second test shows the list reacting live to a new message and deleting an
 * entry in edit mode after the dialog is confirmed.
 */
package com.dorlatia.ui.chat

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ChatListTest : ChatTestBase() {
    private fun openList() {
        loginAs("0911000001", "pass0001")
        openHomeMenu(Constants.Category.HISTORY)
        waitFor(R.id.nav_chat_list)
        settle(300)
    }

    private fun name(pos: Int) = row(rv(R.id.rvChat), pos).findViewById<TextView>(R.id.tvName).text.toString()

    @Test
    fun listShowsNewestFirstAndTapOpensChat() {
        // Three days back (3 × 86400 s), so this row's time shows as an English weekday name and
        // it sorts below the two rows stamped by the server.
        val old = Timestamp(Timestamp.now().seconds - 3 * 86400, 0)
        send(15, 1, "How can we help?", "Service Amy", level = 99, at = old)
        send(4, 1, "img/sticker_cat_1.png", "Mia", type = 1, level = 0)
        send(2, 1, "Hello Ethan")
        openList()
        val list = rv(R.id.rvChat)
        // Texts containing ":" are dropped so the clock time does not enter the check; what
        // remains are the name, the last message and the new-message mark.
        assertEquals(listOf("Olivia", "Hello Ethan", "New"), texts(row(list, 0)).filter { !it.contains(":") })
        // A type 1 message shows the sticker placeholder string instead of the image path stored
        // as its text.
        assertEquals(listOf("Mia", string(R.string.sticker_msg)), texts(row(list, 1)).take(2))
        val amy = row(list, 2)
        assertEquals(SimpleDateFormat("E", Locale.ENGLISH).format(old.toDate()), amy.findViewById<TextView>(R.id.tvTime).text)
        // Only the row written with level 99 shows the service badge; the level 1 row keeps it
        // hidden.
        assertEquals(View.VISIBLE, amy.findViewById<View>(R.id.tvLevelService).visibility)
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.tvLevelService).visibility)

        row(list, 0).performClick()
        waitFor(R.id.nav_chat)
        // The header title is filled in later, from the member's details, so it is polled for.
        waitUntil("header from memberDetail") { title == "Olivia" }
        // The chat is opened for member 2, the sender of the tapped top row.
        assertEquals(2, fragment<ChatFragment>().toMemberId)
    }

    @Test
    fun newMessageMovesRowAndEditModeDeletesEntry() {
        send(2, 1, "Hi")
        send(4, 1, "Hey", "Mia", level = 0)
        openList()
        assertEquals("Mia", name(0))
        // Sent after the list is open; the list follows Firestore live, so the row of member 2
        // moves back to the top without reopening.
        send(2, 1, "Still there?")
        settle(300)
        assertEquals(listOf("Olivia", "Still there?"), texts(row(rv(R.id.rvChat), 0)).take(2))

        // btnFilter switches the list into edit mode, which is what shows the btnEdit view on each
        // row.
        click(R.id.btnFilter)
        settle(200)
        row(rv(R.id.rvChat), 0).findViewById<View>(R.id.btnEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(string(R.string.dlg_remove_history), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(300)
        // Confirming deletes member 1's history entry for member 2, leaving only the other row.
        assertNull(data(history(1, 2)))
        assertEquals(1, rv(R.id.rvChat).adapter!!.itemCount)
        assertEquals("Mia", name(0))
    }
}
