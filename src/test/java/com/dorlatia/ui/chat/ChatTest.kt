/*
 * Covers the chat screen against the Firestore data it reads and writes. Tests first write the
 * messages and history entries with send, then log in and open the chat. After acting in the UI,
 * they read the channel and both history documents back through msgs and data. Cases include
 * opening from a profile, sending text, emoji and stickers, blocked and offline sends, the
 * incoming sound, paging older messages, leaving before replies, and the copy and unsend
 * long-press dialogs. Most steps end with a settle or a waitUntil, because each write and each
 * listener update reaches the screen only as the main looper turns.
 */
package com.dorlatia.ui.chat

import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorlatia.R
import com.dorlatia.ui.chat.viewholder.FromViewHolder
import com.dorlatia.ui.chat.viewholder.ToViewHolder
import com.dorlatia.utils.Constants
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ChatTest : ChatTestBase() {
    /**
     * The day header format: a yyyy/MM/dd date followed by the English weekday abbreviation.
     */
    private fun date(t: Timestamp) = SimpleDateFormat("yyyy/MM/dd E", Locale.ENGLISH).format(t.toDate())
    private fun chatRow(pos: Int) = row(rv(R.id.rvChat), pos)
    /**
     * Casts the latest dialog, so it fails if the long press opened no AlertDialog.
     */
    private fun longPress(pos: Int): AlertDialog {
        chatRow(pos).performLongClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun openFromMemberShowsHeaderRowsAndMarksRead() {
        // A day (86400 s) back, so the two messages fall under different day headers.
        val yesterday = Timestamp(Timestamp.now().seconds - 86400, 0)
        send(8, 1, "Good morning", "Ava", at = yesterday)
        send(1, 8, "Morning!", "Ethan")
        loginAs("0911000001", "pass0001")
        openHomeMenu(Constants.Category.FAVORITE)
        waitFor(R.id.nav_favorite)
        settle(500)
        // Row 0 of the favourites is member 8, the sender seeded above.
        row(rv(R.id.rvMember), 0).performClick()
        waitFor(R.id.nav_member)
        waitUntil("detail") { "Ava" in texts() }
        click(R.id.btnChat)
        waitFor(R.id.nav_chat)
        settle(500)
        assertEquals("Ava", title)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivToolbarFav).visibility)
        val list = rv(R.id.rvChat)
        // Rows follow the sender: member 8's message binds a FromViewHolder and member 1's own
        // message a ToViewHolder.
        assertTrue(list.findViewHolderForAdapterPosition(0) is FromViewHolder)
        assertTrue(texts(chatRow(0)).containsAll(listOf(date(yesterday), "Good morning")))
        assertTrue(list.findViewHolderForAdapterPosition(1) is ToViewHolder)
        assertTrue(texts(chatRow(1)).containsAll(listOf(date(Timestamp.now()), "Morning!")))
        // Opening the chat marks the partner's message read and resets the new count of member 1's
        // history entry to 0.
        assertEquals(true, msgs(1, 8).first { it["from"] == 8L }["read"])
        assertEquals(0L, data(history(1, 8))!!["new"])
    }

    @Test
    fun sendTextShowsItAndUpdatesBothHistories() {
        send(2, 1, "Hi")
        openChatFromList()
        type("Nice to meet you")
        assertEquals("", etChat.text.toString())
        assertTrue(rv(R.id.rvChat).findViewHolderForAdapterPosition(1) is ToViewHolder)
        assertTrue("Nice to meet you" in texts(chatRow(1)))
        val keys = setOf("msg", "new", "nickname")
        // Each side's history holds the other member's nickname, and only the receiver's entry
        // counts the message as new: 0 for the sender, 1 for member 2.
        assertEquals(mapOf("msg" to "Nice to meet you", "new" to 0L, "nickname" to "Olivia"), data(history(1, 2))!!.filterKeys { it in keys })
        assertEquals(mapOf("msg" to "Nice to meet you", "new" to 1L, "nickname" to "Ethan"), data(history(2, 1))!!.filterKeys { it in keys })
    }

    @Test
    fun blankOrOfflineTextIsNotSent() {
        send(2, 1, "Hi")
        openChatFromList()
        type("   ")
        // With no active network, the next send is refused and its text stays in the field; the
        // blank send before it also added nothing, so only the seeded message remains.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        type("Offline")
        assertEquals(1, msgs(1, 2).size)
        assertEquals("Offline", etChat.text.toString())
    }

    @Test
    fun blockedMemberGetsDialogUntilUnblockedInMenu() {
        send(1, 9, "Hi Mason", "Ethan")
        // Member 9 has member 1 blocked, as the remove-block label at menu position 2 shows, so
        // sending raises the blocked dialog and writes nothing.
        openChatFromList("0911000009", "pass0009")
        type("Hello")
        assertEquals(string(R.string.blocked_member), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        assertEquals(1, msgs(1, 9).size)
        val menu = rv(R.id.rvMenu, openMenu())
        assertEquals(string(R.string.dlg_remove_block), texts(row(menu, 2)).single())
        row(menu, 2).performClick()
        // Gives the unblock reply time to arrive before the second send, which then adds a
        // message.
        settle(1000)
        type("Hello")
        assertEquals(2, msgs(1, 9).size)
    }

    @Test
    fun incomingMessagePlaysSoundUntilTurnedOffInMenu() {
        send(2, 1, "Hi", at = Timestamp(Timestamp.now().seconds - 60, 0))
        openChatFromList()
        // The counter is reset after opening, so only messages arriving from here on are counted.
        ChatSound.plays = 0
        send(2, 1, "Are you there?")
        settle(500)
        assertEquals(1, ChatSound.plays)
        val menu = openMenu()
        // The mute checkbox turns the sound off; the push setting entry is checked on the way to
        // open the system notification settings.
        menu.findViewById<View>(R.id.cbChatMute).performClick()
        menu.findViewById<View>(R.id.tvPushSetting).performClick()
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        send(2, 1, "Hello?")
        settle(500)
        // Still 1: the message that arrives after muting asks for no sound.
        assertEquals(1, ChatSound.plays)
    }

    @Test
    fun emojiIsSentAsCodeAndStickerAsTypeOne() {
        send(2, 1, "Hi")
        openChatFromList()
        click(R.id.ivEmoji)
        click(R.id.btnEmoji)
        row(rv(R.id.rvEmoji), 0).performClick()
        // The emoji goes into the field as its five-character code with one ImageSpan over it, and
        // the code, not an image, is what gets stored.
        assertEquals("[e01]", etChat.text.toString())
        assertEquals(1, etChat.text.getSpans(0, 5, ImageSpan::class.java).size)
        click(R.id.tvSend)
        settle(500)
        assertEquals("[e01]", data(history(2, 1))!!["msg"])
        val text = chatRow(1).findViewById<TextView>(R.id.tvContent).text as Spanned
        assertEquals(1, text.getSpans(0, text.length, ImageSpan::class.java).size)

        click(R.id.btnSticker)
        // Stickers are picked from category 1 and load their image asynchronously, hence the waits
        // on a drawable.
        row(rv(R.id.rvStickerCategory), 1).performClick()
        waitUntil("sticker image in the panel") { row(rv(R.id.rvSticker), 0).findViewById<ImageView>(R.id.ivSticker).drawable != null }
        row(rv(R.id.rvSticker), 0).performClick()
        settle(500)
        waitUntil("sticker image in the sent row") { chatRow(2).findViewById<ImageView>(R.id.ivSticker).drawable != null }
        assertEquals(1L, data(history(2, 1))!!["type"])
        // A sticker is stored as type 1 with its image path as the message, and its row shows the
        // image instead of the text view.
        assertEquals("img/sticker_heart_1.png", data(history(2, 1))!!["msg"])
        assertEquals(View.VISIBLE, chatRow(2).findViewById<View>(R.id.ivSticker).visibility)
        assertEquals(View.GONE, chatRow(2).findViewById<View>(R.id.tvContent).visibility)
    }

    @Test
    fun scrollingToTopLoadsOlderPagesUntilNoneRemain() {
        repeat(45) { send(2, 1, "m$it") }
        openChatFromList()
        val messages = fragment<ChatFragment>().messageList
        // With 45 messages (m0 to m44), the first page holds the newest 20, from m25 up.
        assertEquals(20 to "m25", messages.size to messages.first().msg)
        // Each scroll to the top loads up to 20 older messages: 40 starting at m5, then the last 5
        // starting at m0; a third scroll finds none left and changes nothing.
        for (shown in listOf(40 to "m5", 45 to "m0", 45 to "m0")) {
            rv(R.id.rvChat).scrollToPosition(0)
            settle(500)
            assertEquals(shown, messages.size to messages.first().msg)
        }
    }

    @Test
    fun repeatedScrollsAtTheTopLoadOnePageOnce() {
        repeat(45) { send(2, 1, "m$it") }
        openChatFromList()
        // at the top twice before the older page arrives
        rv(R.id.rvChat).apply { scrollBy(0, -100000); scrollBy(0, 10); scrollBy(0, -100000) }
        settle(500)
        val messages = fragment<ChatFragment>().messageList
        assertEquals(40 to 40, messages.size to messages.map { it.document_id }.distinct().size)
    }

    @Test
    fun leavingBeforeSendsAndOlderPagesReturnKeepsTheApp() {
        repeat(45) { send(2, 1, "m$it") }
        openChatFromList()
        // Each of the three steps leaves the chat while its reply is held, and the chat is
        // reopened from the list's first row in between; the last step leaves during the request
        // for older messages.
        leaveBeforeReplies { etChat.setText("Bye"); click(R.id.tvSend) }
        row(rv(R.id.rvChat), 0).performClick(); waitFor(R.id.nav_chat)
        click(R.id.ivEmoji)
        val sticker = row(rv(R.id.rvSticker), 0)
        leaveBeforeReplies { sticker.performClick() }
        row(rv(R.id.rvChat), 0).performClick(); waitFor(R.id.nav_chat); settle(300)
        leaveBeforeReplies { rv(R.id.rvChat).scrollBy(0, -100000) }
        assertEquals(R.id.nav_chat_list, destination)
        // Only the text and sticker written while leaving remain once the seeded m-prefixed
        // messages are filtered out, so both writes completed despite leaving.
        assertEquals(setOf("Bye", "img/sticker_cat_1.png"), msgs(1, 2).map { it["msg"] }.filter { !it.toString().startsWith("m") }.toSet())
    }

    @Test
    fun recycledTextRowsLongPressTheReplyTheyShow() {
        send(2, 1, "Text")
        send(2, 1, "Reply", type = 2)
        openChatFromList()
        type("Mine")
        send(1, 2, "My reply", type = 2)
        settle(500)
        val list = rv(R.id.rvChat)
        // Positions 0 and 2 show texts and 1 and 3 replies; each text holder is rebound to the
        // reply after it before being long-pressed on tvContent.
        for ((text, reply) in listOf(0 to 1, 2 to 3)) {
            val holder = list.findViewHolderForAdapterPosition(text)!!
            list.adapter!!.bindViewHolder(holder, reply)
            holder.itemView.findViewById<View>(R.id.tvContent).performLongClick()
        }
        // neither text keeps the long press (copy, unsend) of the text it showed before
        assertEquals(0, ShadowDialog.getShownDialogs().count { it is AlertDialog })
    }

    @Test
    fun copyReceivedTextAndUnsendLastSent() {
        send(2, 1, "Copy me")
        openChatFromList()
        var dialog = longPress(0)
        // A received text offers a single action, copy, which puts the text on the clipboard and
        // shows a toast.
        assertEquals(1, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 0, 0)
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("Copy me", clip.getItemAt(0).text)
        assertEquals(string(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast())

        type("Oops")
        dialog = longPress(1)
        // The member's own last message offers two actions; the one at index 1 unsends it.
        assertEquals(2, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 1, 1)
        settle(500)
        // Texts starting with "20", such as the date header, are dropped, leaving only the unsent
        // notice in place of the message.
        assertEquals(listOf(string(R.string.unsend_by_yourself)), texts(chatRow(1)).filter { !it.startsWith("20") })
        assertEquals(true, msgs(1, 2).single { it["msg"] == "Oops" }["del"])
        // Unsending the last message replaces the message of both history entries with the unsend
        // text.
        assertEquals(string(R.string.unsend_msg), data(history(1, 2))!!["msg"])
        assertEquals(string(R.string.unsend_msg), data(history(2, 1))!!["msg"])
    }

    @Test
    fun stickerOffersOnlyUnsendAndEarlierUnsendKeepsHistory() {
        send(2, 1, "Hi")
        openChatFromList()
        type("First")
        click(R.id.ivEmoji)
        row(rv(R.id.rvSticker), 0).performClick()
        settle(500)
        // Unsends the earlier text at row 1; the history entries still show the later sticker.
        longPress(1).listView.performItemClick(null, 1, 1)
        settle(500)
        assertEquals("img/sticker_cat_1.png", data(history(2, 1))!!["msg"])
        val dialog = longPress(2)
        // A sticker's long press offers only the unsend action, at index 0.
        assertEquals(string(R.string.unsend), dialog.listView.adapter.getItem(0))
        dialog.listView.performItemClick(null, 0, 0)
        settle(500)
        assertEquals(2, msgs(1, 2).count { it["del"] == true })
        // The unsent last sticker reads as the unsend text on both sides
        for (entry in listOf(history(1, 2), history(2, 1))) assertEquals(string(R.string.unsend_msg) to 0L, data(entry)!!.let { it["msg"] to it["type"] })
    }
}
