/*
 * Shows a side-panel dialog of chat actions for one member and reports the chosen action through
 * onMenuItemClick. newInstance stores the favorite, block and service flags in arguments, and
 * onCreate reads them back. onViewCreated builds the menu from the flags and wires the close
 * button, the chat sound checkbox and the push setting link. onResume then places the window at
 * the end edge at full height, and each menu tap hands a menu id to the callback and dismisses the
 * dialog.
 */
package com.dorlatia.ui.chat

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.R
import com.dorlatia.ui.chat.adapter.ChatMenuAdapter
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.pushSetting
import timber.log.Timber

private const val IS_FAV = "param1"
private const val IS_BLOCK = "param2"
private const val IS_SERVICE = "param3"

/**
 * chat menu dialog
 */
class ChatMenuDialogFragment : DialogFragment() {
    /**
     * favorite member
     */
    private var isFav = false

    /**
     * block member
     */
    private var isBlock = false

    /**
     * service member
     */
    private var isService = false

    /**
     * menu item click listener
     */
    var onMenuItemClick: ((Int) -> Unit)? = null

    /**
     * menu adapter
     */
    private var menuAdapter: ChatMenuAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments all three flags stay false, and a missing key also reads as false.
        arguments?.let {
            isFav = it.getBoolean(IS_FAV)
            isBlock = it.getBoolean(IS_BLOCK)
            isService = it.getBoolean(IS_SERVICE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_menu_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog?.dismiss()
        }

        setupMenuList()
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write back to preferences.
        requireView().findViewById<CheckBox>(R.id.cbChatMute)
            .isChecked = PreferencesUtil.instance.isChatSoundTurn
        requireView().findViewById<CheckBox>(R.id.cbChatMute)
            .setOnCheckedChangeListener { _, isChecked ->
                Timber.e("isChecked:" + isChecked)
                PreferencesUtil.instance.isChatSoundTurn = isChecked
            }

        requireView().findViewById<TextView>(R.id.tvPushSetting)
            .setOnClickListener {
                // If the fragment has no context, the tap does nothing and the dialog stays open.
                context?.let { ctx ->
                    pushSetting(ctx)
                    dialog?.dismiss()
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // Window size, gravity and background are applied here because the dialog window is set up
        // by this point, and they are reapplied on every resume.
        setupDialogView()
    }

    /**
     * Setup dialog view
     */
    private fun setupDialogView() {
        // The dialog and its window must both exist here, or the non-null assertions throw.
        val params = dialog!!.window!!.attributes

        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT

        dialog!!.window!!.attributes = params
        dialog!!.window!!.setGravity(Gravity.END)

        // A transparent window background leaves only the layout's own drawing visible around the
        // panel.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Setup menu list view
     */
    private fun setupMenuList() {
        // Positions are passed on as menu ids, so the order profile, favorite toggle, block
        // toggle, report must hold. For example, a service member gets three entries with no block
        // toggle, and a tap on the third entry is remapped below.
        val menuList = mutableListOf<String>().apply {
            add(getString(R.string.menu_profile))

            if (isFav)
                add(getString(R.string.dlg_remove_fav))
            else add(getString(R.string.dlg_add_fav))

            if (!isService)
                if (isBlock)
                    add(getString(R.string.dlg_remove_block))
                else add(getString(R.string.dlg_add_block))

            add(getString(R.string.menu_report))
        }
        requireView().findViewById<RecyclerView>(R.id.rvMenu).layoutManager =
            LinearLayoutManager(context)
        menuAdapter = ChatMenuAdapter(menuList)
        menuAdapter?.onItemClick = { position ->
            var menuId = position

            // Service members have no block entry, so the third item is the report entry
            if (isService && menuId == Constants.ChatMenu.BLOCK) {
                menuId = Constants.ChatMenu.REPORT
            }
            onMenuItemClick?.invoke(menuId)
            dialog?.dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.rvMenu).adapter = menuAdapter
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param isFav Whether the member is a favorite.
         * @param isBlock Whether the member is blocked.
         * @param isService Whether the member is a service member.
         * @return A new instance of fragment ChatMenuDialogFragment.
         */
        @JvmStatic
        fun newInstance(isFav: Boolean, isBlock: Boolean, isService: Boolean) =
            ChatMenuDialogFragment().apply {
                // The flags live in arguments so that they survive the fragment being recreated.
                arguments = Bundle().apply {
                    putBoolean(IS_FAV, isFav)
                    putBoolean(IS_BLOCK, isBlock)
                    putBoolean(IS_SERVICE, isService)
                }
            }
    }
}
