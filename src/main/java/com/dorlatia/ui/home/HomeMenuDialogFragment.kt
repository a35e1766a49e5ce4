/*
 * Shows a side menu as a dialog that fills the screen height, wraps its content's width and sits
 * against the left edge. When the view is created it wires the close and push-setting actions and
 * fills a list from the side_menu entries of the stored initial configuration. It also sets a
 * version label and ties a chat-sound checkbox to PreferencesUtil. Tapping a menu row passes its
 * MenuData to onMenuItemClick and then dismisses the dialog. Window sizing is applied in onResume,
 * once the dialog's window exists.
 */
package com.dorlatia.ui.home

import android.annotation.SuppressLint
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
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.model.MenuData
import com.dorlatia.utils.pushSetting
import timber.log.Timber

class HomeMenuDialogFragment : DialogFragment() {

    /**
     * Assigned only inside setupMenuList when the configuration supplies a side menu; otherwise it
     * stays uninitialized, and nothing outside that block reads it.
     */
    private lateinit var menuAdapter: MenuAdapter

    /**
     * Set by the host; it receives the tapped entry just before the dialog closes, and taps do
     * nothing but dismiss while it is null.
     */
    var onMenuItemClick: ((MenuData) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_home_menu_dialog, container, false)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<TextView>(R.id.tvPushSetting).setOnClickListener {
            // The push-setting action and the dismiss run only while the fragment still has a
            // context.
            context?.let {
                pushSetting(it)
                dialog?.dismiss()
            }
        }

        setupMenuList()

        requireView().findViewById<TextView>(R.id.tvVersion).text = "1.0.0"

        // The stored value is applied before the listener is attached below, so this initial check
        // does not write back to preferences.
        requireView().findViewById<CheckBox>(R.id.cbChatMute).isChecked =
            PreferencesUtil.instance.isChatSoundTurn

        requireView().findViewById<CheckBox>(R.id.cbChatMute).setOnCheckedChangeListener { _, isChecked ->
            Timber.e("isChecked:$isChecked")
            PreferencesUtil.instance.isChatSoundTurn = isChecked
        }

    }

    override fun onResume() {
        super.onResume()
        setupDialogView()
    }

    /**
     * Called from onResume, when the dialog's window exists. Full height, content width and left
     * gravity give a drawer-like panel, and the transparent background lets the layout's own
     * background show.
     */
    private fun setupDialogView() {
        val window = dialog!!.window
        val params: WindowManager.LayoutParams = window!!.attributes
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
        dialog!!.window!!.setGravity(Gravity.LEFT)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun setupMenuList(){
        // menus is null when either the configuration or its side_menu is missing; the list then
        // gets neither a layout manager nor an adapter.
        val menus = PreferencesUtil.instance.initialConfigData?.run { side_menu }
        menus?.let {
            Timber.e("menus:$menus")

            requireView().findViewById<RecyclerView>(R.id.rvMenu).apply {
                layoutManager = LinearLayoutManager(context) // 设置布局管理器
            }

            menuAdapter = MenuAdapter(menus)
            // Forwards the entry to the host callback first, then closes the menu.
            menuAdapter.onItemClick = {
                onMenuItemClick?.invoke(it)
                dialog?.dismiss()
            }
            requireView().findViewById<RecyclerView>(R.id.rvMenu).apply {
                adapter = menuAdapter
            }

        }
    }

}
