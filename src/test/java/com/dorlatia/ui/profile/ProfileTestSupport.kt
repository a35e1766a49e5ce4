package com.dorlatia.ui.profile

import android.app.Dialog
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.AppTestSupport
import com.dorlatia.R
import com.dorlatia.utils.PreferencesUtil
import org.robolectric.shadows.ShadowDialog

abstract class ProfileTestSupport : AppTestSupport() {
    /** Opens home's side menu with the toolbar icon and taps the entry of [category]. */
    fun openSideMenu(category: Int) {
        navigationButton().performClick()
        val index = PreferencesUtil.instance.initialConfigData!!.side_menu.indexOfFirst { it.category == category }
        fun list() = (navHost.childFragmentManager.primaryNavigationFragment!!.childFragmentManager
            .findFragmentByTag("HomeMenuDialogFragment") as DialogFragment?)?.view?.findViewById<RecyclerView>(R.id.rvMenu)
        waitUntil("side menu") { list()?.apply { scrollToPosition(index) }?.findViewHolderForAdapterPosition(index) != null }
        list()!!.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        settle(300)
    }

    /** The navigation icon of the shown screen's toolbar. */
    fun navigationButton(): View =
        find<Toolbar>(R.id.toolbar).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton } }

    /** A view of the screen shown (activity.findViewById may meet a leaving screen's view first). */
    fun <T : View> find(id: Int): T = fragment<Fragment>().requireView().findViewById(id)

    fun text(id: Int) = find<TextView>(id).text.toString()

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

}
