/*
 * Sets up the chat tests: a RingtoneManager shadow counts the sounds requested, and helpers read
 * and write Firestore documents in the layout the app uses. A message lives in a channel
 * collection shared by the two members, while each member keeps a history document per partner.
 * send writes both, as a message arriving from a partner. The UI helpers scroll to rows before
 * reading them, tap views, type and send, open a chat from the list and open the partner menu. All
 * the waits come from AppTestSupport, which turns the main looper until the expected screen shows.
 */
package com.dorlatia.ui.chat

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.AppTestSupport
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Counts the chat sounds asked for (there is no ringtone to play here). */
@Implements(RingtoneManager::class)
class ChatSound {
    companion object {
        /**
         * Static and shared by every test in the process, so tests that count sounds reset it
         * first.
         */
        var plays = 0

        @JvmStatic
        @Implementation
        fun getRingtone(context: Context, uri: Uri): Ringtone? = null.also { plays++ }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChatSound::class])
abstract class ChatTestBase : AppTestSupport() {
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    /**
     * The entry member owner keeps about member other, as shown in owner's chat list.
     */
    fun history(owner: Int, other: Int) = db.collection("fir_col_members").document("$owner").collection("history").document("$other")
    /**
     * Ids are ordered so both directions use one channel: channel(8, 1) and channel(1, 8) both
     * name "1-8".
     */
    fun channel(a: Int, b: Int) = db.collection("fir_col_channels").document("${minOf(a, b)}-${maxOf(a, b)}").collection("messages")
    /**
     * Reads the channel and lists every message document as its field map.
     */
    fun msgs(a: Int, b: Int) = channel(a, b).get().result.documentChanges.map { it.document.data }
    fun data(doc: DocumentReference) = doc.get().result.data

    /** Member [from] ([nick], [level]) sends [msg] to [to], written as the app writes it. */
    fun send(from: Int, to: Int, msg: String, nick: String = "Olivia", type: Int = 0, level: Int = 1, at: Any = FieldValue.serverTimestamp()) {
        // document() picks a fresh id, which is also stored in the message as document_id.
        val doc = channel(from, to).document()
        doc.set(mapOf("create" to at, "del" to false, "document_id" to doc.id, "from" to from, "from_nickname" to "",
            "msg" to msg, "read" to false, "to" to to, "to_nickname" to "", "type" to type))
        // Only the receiver's entry is written, marked as one new message under the sender's
        // nickname; at defaults to the server time unless a test backdates it.
        history(to, from).set(mapOf("update" to at, "msg" to msg, "new" to 1, "nickname" to nick, "mem_id" to from,
            "type" to type, "photo" to "", "level" to level))
    }

    fun rv(id: Int, root: View = activity.window.decorView) = root.findViewById<RecyclerView>(id)

    fun row(rv: RecyclerView, pos: Int): View {
        // Scrolls and settles first because a position that is not laid out has no view holder.
        rv.scrollToPosition(pos)
        settle(200)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun click(id: Int) = activity.findViewById<View>(id).performClick()

    val etChat: EditText get() = activity.findViewById(R.id.etChat)

    fun type(text: String) {
        etChat.setText(text)
        click(R.id.tvSend)
        // The settle lets the send and its listener update reach the list before the caller checks
        // it.
        settle(500)
    }

    /** Logs in and opens the chat of the chat list's first row. */
    fun openChatFromList(mobile: String = "0911000001", password: String = "pass0001") {
        loginAs(mobile, password)
        openHomeMenu(Constants.Category.HISTORY)
        waitFor(R.id.nav_chat_list)
        settle(300)
        row(rv(R.id.rvChat), 0).performClick()
        waitFor(R.id.nav_chat)
        // The toolbar title is filled from the member's details only after the chat opens, so it
        // is polled for.
        waitUntil("header from memberDetail") { title.isNotEmpty() }
        settle(300)
    }

    val title: String get() = activity.findViewById<TextView>(R.id.tvToolbarTitle).text.toString()

    /** Opens the partner menu and returns its view. */
    fun openMenu(): View {
        click(R.id.ivToolbarMore)
        settle(300)
        // Takes the last menu fragment, the one just opened, and returns its view for the caller
        // to search.
        return navHost.childFragmentManager.fragments.filterIsInstance<ChatMenuDialogFragment>().last().requireView()
    }

    fun string(id: Int) = activity.getString(id)
}
