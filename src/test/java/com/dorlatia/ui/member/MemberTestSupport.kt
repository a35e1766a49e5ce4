package com.dorlatia.ui.member

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.AppTestSupport
import com.dorlatia.R
import org.robolectric.shadows.ShadowDialog

/** Rows, dialogs and the way into a list, shared by the member and search tests. */
abstract class MemberTestSupport : AppTestSupport() {
    fun rv(id: Int = R.id.rvMember): RecyclerView = activity.findViewById(id)
    fun row(pos: Int, id: Int = R.id.rvMember): View {
        rv(id).scrollToPosition(pos); settle(200)
        return rv(id).findViewHolderForAdapterPosition(pos)!!.itemView
    }
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    fun text(id: Int) = text(activity.window.decorView, id)
    fun names(id: Int = R.id.rvMember) = (0 until rv(id).adapter!!.itemCount).map { text(row(it, id), R.id.tvName) }
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    fun pressOk() { dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle() }
    fun back(dest: Int) { activity.onBackPressedDispatcher.onBackPressed(); waitFor(dest); settle() }

    /** Logs in as seed member [n] ("01".."14"), opens the home menu [category] and waits for its list. */
    fun openList(n: String, category: Int, dest: Int) {
        loginAs("09110000$n", "pass00$n")
        openHomeMenu(category)
        waitFor(dest)
        settle()
    }

    /** Taps the row of [nickname] and waits for the member's detail. */
    fun openMember(nickname: String, id: Int = R.id.rvMember) {
        row(names(id).indexOf(nickname), id).performClick()
        waitFor(R.id.nav_member)
        waitUntil("detail") { text(R.id.tvNickname).isNotEmpty() }
    }
}
