/*
 * Loads one member's detail from the server, fills the profile screen with it, and offers
 * favorite, block and chat actions on that member. onViewCreated hides the three action buttons
 * when the screen is opened from chat; otherwise it wires their listeners. In both cases it then
 * starts the load. Each successful load stores the member in memberData, copies the favorite and
 * block flags, and redraws the icons, labels and photo pager. It then publishes the flags as a
 * fragment result under Constants.REQUEST_KEY_MEMBER. The favorite and block dialogs send a change
 * through editFavoriteBlock with a callback that reloads the detail, so the screen and the
 * published result follow the server rather than a local toggle.
 */
package com.dorlatia.ui.member

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.MemberRequest
import com.dorlatia.network.response.MemberDetailResponse
import com.dorlatia.ui.profile.PhotoItemClick
import com.dorlatia.ui.profile.PhotoPagerAdapter
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.showDlgConfirm
import com.dorlatia.utils.showDlgTwoBtn
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Shows one member's profile, loaded by args.memberId, and lets the viewer favorite, block or chat
 * with that member. isFavorite and isBlock mirror the last loaded server state.
 */
class MemberFragment : BaseFragment() {
    /**
     * Uses requireView, so it only works while the fragment's view exists.
     */
    override fun getToolBar(): Toolbar =
        requireView().findViewById(R.id.toolbar)
    private val args by navArgs<MemberFragmentArgs>()
    /**
     * Set only from a successful load. It picks the favorite dialog text and is the isIncluded
     * value that edit receives; false until the first load.
     */
    var isFavorite = false
    /**
     * Same role as isFavorite, for blocking: it chooses the block dialog text, feeds edit, and
     * makes the chat button show a notice instead of opening chat.
     */
    var isBlock = false
    /**
     * Assigned on the first successful load, so the click listeners check isInitialized before
     * reading it.
     */
    lateinit var memberData: MemberDetailResponse.MemberDetailData
    /**
     * Kept so a reload can detach the previous mediator before attaching a new one; null until
     * photos are first shown.
     */
    private var photoMediator: TabLayoutMediator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_member_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        args.title?.let {
            view.findViewById<TextView>(R.id.tvToolbarTitle).text = it
        }
        // Opened from a chat, the screen is read-only: no listeners are set, and the two flags
        // only drive the indicator icons.
        if (args.isFromChat) {
            view.findViewById<Button>(R.id.btnChat).visibility = View.GONE
            view.findViewById<ImageButton>(R.id.btnFav).visibility = View.GONE
            view.findViewById<ImageButton>(R.id.btnBlock).visibility = View.GONE
        } else {
            setListener()
        }
        // Runs on every view creation, so returning to this screen fetches fresh data.
        memberDetail()
    }

    private fun memberDetail() {
        LoadingDialog.show(mContext)
        // The call is asynchronous; the loading dialog stays up until onResponse or onFailure
        // cancels it.
        AppClientManager.instance.service.memberDetail(MemberRequest(args.memberId)).enqueue(object : Callback<MemberDetailResponse?> {
            override fun onResponse(
                call: Call<MemberDetailResponse?>,
                response: Response<MemberDetailResponse?>
            ) {
                Timber.e("memberDetail:${response.body()}")
                LoadingDialog.cancel()
                // A screen left meanwhile loads the detail again when it shows.
                if (view == null) return
                // A missing body, a code other than STATUS_OK or null data leaves the screen as it
                // was, with only the dialog closed.
                response.body()?.apply {
                    if (code == Constants.Network.STATUS_OK) {
                        data?.apply {
                            memberData = this
                            isFavorite = is_favorite
                            if (isFavorite) {
                                requireView().findViewById<ImageView>(R.id.ivFav).visibility = View.VISIBLE
                                requireView().findViewById<ImageButton>(R.id.btnFav).setImageResource(R.mipmap.a2_1_2favorite_big_dark)
                            } else {
                                requireView().findViewById<ImageView>(R.id.ivFav).visibility = View.GONE
                                requireView().findViewById<ImageButton>(R.id.btnFav).setImageResource(R.mipmap.a2_1_2favorite_big_light)
                            }
                            isBlock = is_block
                            if (isBlock) {
                                requireView().findViewById<ImageView>(R.id.ivBlock).visibility = View.VISIBLE
                                requireView().findViewById<ImageButton>(R.id.btnBlock).setImageResource(R.drawable.ic_block)
                            } else {
                                requireView().findViewById<ImageView>(R.id.ivBlock).visibility = View.GONE
                                requireView().findViewById<ImageButton>(R.id.btnBlock).setImageResource(R.drawable.ic_unblock)
                            }
                            // A level other than these three changes nothing here, leaving the
                            // layout's own level text.
                            when (level) {
                                Constants.Level.NEW -> {
                                    requireView().findViewById<TextView>(R.id.tvLevel).setText(R.string.level_new)
                                }
                                Constants.Level.VIP -> {
                                    requireView().findViewById<TextView>(R.id.tvLevel).setText(R.string.level_vip)
                                    requireView().findViewById<TextView>(R.id.tvLevel).setTextColor(Color.parseColor("#E40073"))
                                }
                                Constants.Level.SERVICE -> {
                                    requireView().findViewById<TextView>(R.id.tvLevel).setText("")
                                    requireView().findViewById<Group>(R.id.groupService).visibility = View.VISIBLE
                                    requireView().findViewById<ImageButton>(R.id.btnBlock).visibility = View.GONE
                                }
                            }
                            requireView().findViewById<TextView>(R.id.tvFavorite).text = be_favorite.toString()
                            requireView().findViewById<TextView>(R.id.tvWatched).text = be_watched.toString()
                            requireView().findViewById<TextView>(R.id.tvNickname).text = nickname
                            // Looked up once and reused for tvInfo and etResidence. An id missing
                            // from the activity's list gives null, shown as an empty first part,
                            // e.g. age 28 and job "cook" give dot, 28, dot, cook.
                            val residenceTitle = mActivity.residenceList.firstOrNull { residence == it.residence_id }?.title
                            val dot = getString(R.string.dot)
                            requireView().findViewById<TextView>(R.id.tvInfo).text = "${residenceTitle ?: ""}${dot}$age${dot}$job"

                            requireView().findViewById<EditText>(R.id.etGender)
                                    .setText(mActivity.genderList.firstOrNull { gender == it.gender_id }?.title)
                            requireView().findViewById<EditText>(R.id.etResidence)
                                    .setText(residenceTitle)
                            requireView().findViewById<EditText>(R.id.etEducation)
                                    .setText(mActivity.educationList.firstOrNull { education == it.education_id }?.title)
                            requireView().findViewById<EditText>(R.id.etConstellation)
                                    .setText(mActivity.constellationList.firstOrNull { constellation == it.constellation_id }?.title)
                            requireView().findViewById<EditText>(R.id.etHeight).setText(height.toString())
                            requireView().findViewById<EditText>(R.id.etJob).setText(job)
                            requireView().findViewById<EditText>(R.id.etAboutMe).setText(introduction)
                            // Rebuilds the pager on every load, including the reloads after a
                            // favorite or block change.
                            setupPhotoPagerData(photos)

                            // Sent after every successful load, so whoever listens on this key
                            // gets the latest server flags together with the member id.
                            setFragmentResult(Constants.REQUEST_KEY_MEMBER, bundleOf(Constants.BundleKey.BLOCK_ID to args.memberId, Constants.BundleKey.IS_BLOCK to isBlock, Constants.BundleKey.IS_FAV to isFavorite))
                        }
                    }
                }
            }

            override fun onFailure(call: Call<MemberDetailResponse?>, t: Throwable) {
                // On failure the loading dialog closes and a network error shows; the previous view
                // state stays.
                LoadingDialog.cancel()
                toast(R.string.error_network)
            }
        })
    }

    /**
     * isIncluded is the flag as it stood before the change, true when the member is already
     * favorited or blocked. The callback reloads the detail so the icons and flags come back from
     * the server.
     */
    private fun edit(category: Int, isIncluded: Boolean) {
        editFavoriteBlock(args.memberId, category, isIncluded) {
            memberDetail()
        }
    }

    /**
     * The item click listener has an empty body, so tapping a photo does nothing.
     */
    private fun setupPhotoPagerData(photoList: List<String>) {
        val adapter = PhotoPagerAdapter(photoList)
        adapter.setItemClickListener(object : PhotoItemClick {
            override fun onItemClick(position: Int) {
            }
        })
        requireView().findViewById<ViewPager2>(R.id.vpPhoto).adapter = adapter
        // The mediator adds one tab per photo page. The empty callback leaves the tabs untitled,
        // so they act as page dots.
        // A reload replaces the earlier mediator, whose listeners are removed.
        photoMediator?.detach()
        photoMediator = TabLayoutMediator(requireView().findViewById<TabLayout?>(R.id.tlDotsPhoto), requireView().findViewById<ViewPager2>(R.id.vpPhoto)) { tab, position ->
        }.also { it.attach() }
    }

    private fun setListener() {
        // The dialog text and the flag passed to edit are both read when the button is tapped.
        // Before the first load both flags are false, so the add text shows.
        requireView().findViewById<ImageButton>(R.id.btnFav).setOnClickListener {
            showDlgTwoBtn(
                    mContext,
                    if (isFavorite) R.string.dlg_remove_fav else R.string.dlg_add_fav,
                    DialogInterface.OnClickListener { _, _ ->
                        edit(Constants.Category.FAVORITE, isFavorite)
                    }
            )
        }
        requireView().findViewById<ImageButton>(R.id.btnBlock).setOnClickListener {
            // Service-level members cannot be blocked. This guard backs up the hidden button, and
            // until the detail has loaded the level is unknown, so nothing happens.
            if (!this::memberData.isInitialized || memberData.level == Constants.Level.SERVICE) {
                return@setOnClickListener
            }
            showDlgTwoBtn(
                    mContext,
                    if (isBlock) R.string.dlg_remove_block else R.string.dlg_add_block,
                    DialogInterface.OnClickListener { _, _ ->
                        edit(Constants.Category.BLOCK, isBlock)
                    }
            )
        }
        // A chat starts only from a loaded member and only when the block and level checks allow
        // it.
        requireView().findViewById<Button>(R.id.btnChat).setOnClickListener {
            // The rules below need the loaded member.
            if (!this::memberData.isInitialized) return@setOnClickListener
            // A blocked member gets a notice, and this is checked before any level rule.
            if (isBlock) {
                showDlgConfirm(mContext, getString(R.string.blocked_member))
            } else {
                // The first matching branch wins. A SERVICE viewer goes straight to chat. A viewer
                // below VIP gets base_to_other_message whatever the member's level. A
                // VIP-or-higher viewer facing a member below VIP gets vip_to_base_message, and
                // otherwise chat opens.
                when {
                    PreferencesUtil.instance.level == Constants.Level.SERVICE -> toChat()
                    PreferencesUtil.instance.level < Constants.Level.VIP -> dialog(PreferencesUtil.instance.initialConfigData?.base_to_other_message)
                    memberData.level < Constants.Level.VIP -> dialog(PreferencesUtil.instance.initialConfigData?.vip_to_base_message)
                    else -> toChat()
                }
            }
        }
    }

    /**
     * Passes the whole loaded member and its id as navigation arguments. It is only reached after
     * the chat listener's isInitialized check.
     */
    private fun toChat() {
        findNavController().navigate(MemberFragmentDirections.actionNavMemberToNavChat(memberData, memberData.member_id))
    }
}
