/*
 * Loads the favorite-member list page by page from the myFavorite endpoint, keeps the loaded
 * members in memberList, and shows a filtered copy through MemberAdapter. refreshListType turns
 * the flags isEdit and isBothFav into tab styling, button text, adapter type and the visible list,
 * so every click, removal and page arrival ends by calling it. The paging state (isLoading,
 * hasMore and pageNumber) is not declared in this class and is shared between the scroll listener
 * and the network callback. setupMemberAdapter has to run before anything calls refreshListType,
 * because it initializes the lateinit adapter.
 */
package com.dorlatia.ui.member

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.PageRequest
import com.dorlatia.network.response.FavoriteListResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.model.MemberData
import com.dorlatia.utils.showDlgTwoBtn
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class FavoriteListFragment : BaseFragment() {
    private val args: FavoriteListFragmentArgs by navArgs()

    /**
     * Members loaded so far, across all pages. currentMemberList is rebuilt from it on each
     * refresh, so removals must happen here to survive a tab switch.
     */
    val memberList = ArrayList<MemberData>()
    private var isEdit = false
    private var isBothFav = false
    /**
     * The adapter is built from this list, which is cleared and refilled in place rather than
     * replaced.
     */
    private val currentMemberList = ArrayList<MemberData>()
    private lateinit var memberAdapter: MemberAdapter

    override fun getToolBar(): Toolbar {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvToolbarTitle).text = args.menuData.title
        args.menuData.description?.let {
            if (it.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.tvDescription).text = it
                requireView().findViewById<TextView>(R.id.tvDescription).visibility =
                    View.VISIBLE
            }
        }

        // Order matters: the adapter must exist before refreshListType touches it. myFavorite only
        // starts an async request, so refreshListType here first draws the tabs with whatever
        // memberList already holds.
        setupMemberAdapter()
        setListener()
        myFavorite()
        refreshListType()

        // Only an unfavorite result removes the member locally, and a result with IS_FAV true
        // leaves the list as it is. If BLOCK_ID is absent, getInt yields 0, which matches no
        // member unless one has id 0.
        setFragmentResultListener(Constants.REQUEST_KEY_MEMBER) { _, bundle ->
            Timber.e("setFragmentResultListener:" + bundle)
            val memberId = bundle.getInt(Constants.BundleKey.BLOCK_ID)
            val isFav = bundle.getBoolean(Constants.BundleKey.IS_FAV)
            if (!isFav) {
                removeUnFavMember(memberId)
            }
        }
    }

    /**
     * Removes the first member with that id, if any, and redraws even when none matched.
     */
    private fun removeUnFavMember(memberId: Int?) {
        if (memberId != null) {
            memberList.find { it.member_id == memberId }?.let {
                memberList.remove(it)
            }
            refreshListType()
        }
    }

    private fun setListener() {
        requireView().findViewById<TextView>(R.id.btnEdit).setOnClickListener {
            // Toggling edit mode changes only the adapter type and the button text; the loaded
            // list is untouched.
            isEdit = !isEdit
            refreshListType()
        }

        requireView().findViewById<View>(R.id.vMyFav).setOnClickListener {
            // Switching tabs always leaves edit mode, and tapping the tab that is already selected
            // does nothing.
            if (isBothFav) {
                isBothFav = false
                isEdit = false
                refreshListType()
            }
        }

        requireView().findViewById<View>(R.id.vBothFav).setOnClickListener {
            if (!isBothFav) {
                isBothFav = true
                isEdit = false
                refreshListType()
            }
        }
    }


    private fun setupMemberAdapter() {
        Timber.e("type:" + args.menuData.type)
        memberAdapter = MemberAdapter(currentMemberList, args.menuData.type)
        // In edit mode a tap asks for confirmation and then calls editFavoriteBlock with the
        // FAVORITE category. The local removal and redraw sit in the trailing block passed to it,
        // so the list changes only when that block is invoked.
        memberAdapter.onItemClick = { data ->
            Timber.e("click:" + data)
            if (isEdit) {
                showDlgTwoBtn(
                    mContext, R.string.dlg_remove_fav
                ) { _, _ ->
                    editFavoriteBlock(
                        data.member_id, Constants.Category.FAVORITE, true
                    ){
                        memberList.remove(data)
                        refreshListType()
                    }
                }
            } else {
                findNavController().navigate(
                    FavoriteListFragmentDirections.actionNavFavoriteToNavMember(
                        memberId = data.member_id, title = args.menuData.title
                    )
                )
            }
        }

        // TYPE2 lays members out in two columns; DEFAULT and every other type use one.
        var spanCount = when (args.menuData.type) {
            Constants.Type.DEFAULT -> 1
            Constants.Type.TYPE2 -> 2
            else -> 1
        }
        requireView().findViewById<RecyclerView>(R.id.rvMember)
            ?.setLayoutManager(GridLayoutManager(mContext, spanCount))
        requireView().findViewById<RecyclerView>(R.id.rvMember)?.adapter = memberAdapter

        requireView().findViewById<RecyclerView>(R.id.rvMember)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.e("x:" + dx + ", y:" + dy + ", " + hasMore)
                // canScrollVertically(1) turns false once the list can't move further down, so
                // reaching the bottom asks for the next page. myFavorite's isLoading guard drops
                // repeat calls while a request is in flight.
                if (!recyclerView.canScrollVertically(1)) {
                    if (hasMore) {
                        Timber.e("onScrolled:" + "T")
                        myFavorite()
                    }
                }
            }
        })
    }

    private fun myFavorite() {
        // Prevents overlapping requests and any request after the last page.
        if (isLoading || !hasMore) return
        isLoading = true
        requireView().findViewById<ProgressBar>(R.id.pbFav).visibility = View.VISIBLE
        AppClientManager.instance.service.myFavorite(
            PageRequest(
                pageNumber
            )
        )
            .enqueue(object : Callback<FavoriteListResponse> {
                override fun onResponse(
                    call: Call<FavoriteListResponse>, response: Response<FavoriteListResponse>
                ) {
                    // A screen left meanwhile asks for this page again when it shows.
                    if (view == null) return cancelLoadingBar()
                    // A missing body, a missing or non-OK code, or a null member_list all go to
                    // loadingFailure, which stops further paging. onFailure below only hides the
                    // bar, so a later scroll can retry.
                    response.body()?.let { data ->
                        data.code?.let { code ->
                            if (code == Constants.Network.STATUS_OK) {
                                if (data.data?.member_list != null) {

                                    Timber.e("page:" + pageNumber + ", " + hasMore + ", list:" + data.data.member_list.size + ", " + data.data.member_list)
                                    // a full page of 10 means there may be more to load
                                    if (data.data.member_list.size == Constants.Network.PAGE_MAX_RECORD) {
                                        pageNumber++
                                    } else {
                                        hasMore = false
                                    }

                                    for (member in data.data.member_list) {
                                        // Residence and education ids are resolved to titles from
                                        // the activity's lists, falling back to an empty string
                                        // when no entry matches. An age of 25 becomes "25"
                                        // followed by the years_old text.
                                        member.residenceStr = mActivity.residenceList.find { it.residence_id == member.residence }?.title ?: ""
                                        member.educationStr = mActivity.educationList.find { it.education_id == member.education }?.title ?: ""
                                        member.ageStr = member.age.toString() + getString(R.string.years_old)

                                    }

                                    // New members are appended after earlier pages, and
                                    // refreshListType then re-applies the current tab filter.
                                    memberList.addAll(data.data.member_list)
                                    refreshListType()
                                    cancelLoadingBar()
                                } else {
                                    loadingFailure()
                                }
                            } else {
                                loadingFailure()
                            }
                        } ?: run {
                            loadingFailure()
                        }
                    } ?: run {
                        loadingFailure()
                    }
                }

                override fun onFailure(call: Call<FavoriteListResponse>, t: Throwable) {
                    cancelLoadingBar()
                    toast(R.string.error_network)
                }
            })
    }


    fun refreshListType() {
        if (isEdit) {
            requireView().findViewById<TextView>(R.id.btnEdit).text = getString(R.string.btn_done)
            // Edit mode swaps to the matching cancel type: TYPE2 becomes CANCEL2 and anything else
            // CANCEL1. Leaving edit mode restores the menu's own type.
            val type = when (args.menuData.type) {
                Constants.Type.TYPE2 -> Constants.Type.CANCEL2
                else -> Constants.Type.CANCEL1
            }
            memberAdapter.setType(type)
        } else {
            requireView().findViewById<TextView>(R.id.btnEdit).text = getString(R.string.btn_edit)
            memberAdapter.setType(args.menuData.type)
        }

        // The selected tab gets ripple_tab_selected and the first text color, and the other tab
        // gets the unselected pair.
        if (isBothFav) {
            requireView().findViewById<View>(R.id.vBothFav)
                .setBackgroundResource(R.drawable.ripple_tab_selected)
            requireView().findViewById<TextView>(R.id.tvBothFav)
                .setTextColor(Color.parseColor("#F9D3E3"))
            requireView().findViewById<View>(R.id.vMyFav)
                .setBackgroundResource(R.drawable.ripple_tab_unselected)
            requireView().findViewById<TextView>(R.id.tvMyFav)
                .setTextColor(Color.parseColor("#C287A1"))

            currentMemberList.clear()
            // The both-favorite tab shows only members whose favorite_also flag is true.
            currentMemberList.addAll(memberList.filter { it.favorite_also })
        } else {
            requireView().findViewById<View>(R.id.vMyFav)
                .setBackgroundResource(R.drawable.ripple_tab_selected)
            requireView().findViewById<TextView>(R.id.tvMyFav)
                .setTextColor(Color.parseColor("#F9D3E3"))
            requireView().findViewById<View>(R.id.vBothFav)
                .setBackgroundResource(R.drawable.ripple_tab_unselected)
            requireView().findViewById<TextView>(R.id.tvBothFav)
                .setTextColor(Color.parseColor("#C287A1"))

            currentMemberList.clear()
            currentMemberList.addAll(memberList)
        }
        // Uses a full data-set notification, since the list may have been entirely rebuilt.
        memberAdapter.notifyDataSetChanged()
    }


    private fun loadingFailure() {
        // With hasMore false, myFavorite returns at once on every later call until something sets
        // hasMore back.
        hasMore = false
        cancelLoadingBar()
    }

    private fun cancelLoadingBar() {
        isLoading = false
        // Uses view?. rather than requireView because this also runs from the callback after the
        // view may be gone, where requireView would throw.
        view?.findViewById<ProgressBar>(R.id.pbFav)?.visibility = View.GONE
    }
}
