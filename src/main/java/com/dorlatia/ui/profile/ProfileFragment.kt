/*
 * Shows the profile screen: the toolbar title comes from the menuData navigation argument, a
 * checkbox mirrors and writes the isChatSoundTurn preference, and buttons either navigate to the
 * modify, preview, membership and change-password destinations or call pushSetting. onCreateView
 * inflates the layout, then onViewCreated fills in the title and checkbox state before setListener
 * attaches handlers. That order matters: the checkbox's stored value is applied while no listener
 * is attached, so restoring it does not write the same value back to preferences.
 */
package com.dorlatia.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.pushSetting
import timber.log.Timber

class ProfileFragment : BaseFragment() {

    /**
     * Read lazily from the fragment's arguments through ProfileFragmentArgs.fromBundle on first
     * access, so a missing or null menuData only throws when onViewCreated first touches args.
     */
    private val args: ProfileFragmentArgs by navArgs()

    /**
     * Only usable once onCreateView has returned a view, because requireView throws before that.
     */
    override fun getToolBar(): Toolbar {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvToolbarTitle = requireView().findViewById<TextView>(R.id.tvToolbarTitle)
        tvToolbarTitle.text = args.menuData.title
        val cbChatMute = requireView().findViewById<CheckBox>(R.id.cbChatMute)
        cbChatMute.isChecked = PreferencesUtil.instance.isChatSoundTurn
        setListener()
    }

    private fun setListener() {
        // Each button navigates by bare action ID with no arguments Bundle, so only the
        // destination's own defaults apply.
        requireView().findViewById<Button>(R.id.btnModify).setOnClickListener {
            findNavController().navigate(R.id.action_nav_profile_to_nav_modify_profile)
        }
        requireView().findViewById<Button>(R.id.btnPreview).setOnClickListener {
            findNavController().navigate(R.id.action_nav_profile_to_nav_preview_profile)
        }
        requireView().findViewById<Button>(R.id.btnMembership).setOnClickListener {
            findNavController().navigate(R.id.action_nav_profile_to_nav_membership)
        }
        requireView().findViewById<Button>(R.id.btnChangePwd).setOnClickListener {
            findNavController().navigate(R.id.action_nav_profile_to_nav_change_password)
        }

        // Must be attached after isChecked is first set in onViewCreated, otherwise that initial
        // assignment would fire this listener.
        requireView().findViewById<CheckBox>(R.id.cbChatMute)
            .setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                Timber.e("isChecked:$isChecked")
                // Writes on every change, whether from a user tap or any later programmatic
                // isChecked assignment.
                PreferencesUtil.instance.isChatSoundTurn = isChecked
            }
        requireView().findViewById<Button>(R.id.btnPush)
            .setOnClickListener { view: View? -> pushSetting(mContext) }
    }
}
