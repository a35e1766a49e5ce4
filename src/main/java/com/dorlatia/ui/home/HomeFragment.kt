/*
 * Home screen. It builds the menu grid from the stored initial config and marks unread badges from
 * the last login and from a live chat-history listener. It also shows an optional ad banner and
 * refreshes the member's own stored data. Entries tapped in the grid or in the side-menu dialog go
 * through openMenu, which maps each category to a navigation action and clears the badge of the
 * five tracked categories. The HISTORY listener runs only between onResume and onPause, through
 * MainActivity. Logout sends its request, then clears local state and moves to login without
 * waiting for the reply.
 */
package com.dorlatia.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.BaseRequest
import com.dorlatia.network.response.AdListResponse
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.network.response.PreviewMydataResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.Constants.Category
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.firebase.FirebaseHelper
import com.dorlatia.utils.model.MenuData
import com.dorlatia.utils.openNewTabWindow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class HomeFragment : BaseFragment() {
    /**
     * The config's home menu with the unread flags of the last login. Kept with the fragment, so a
     * badge cleared on opening stays cleared when the view is rebuilt.
     */
    private val menuList: MutableList<MenuData> by lazy {
        // The unread map covers only five categories. Any other category looks up null, and null
        // == true is false, so for example a SEARCH entry always starts without a badge.
        val login = PreferencesUtil.instance.loginData
        val unread = mapOf(
            Category.FRIENDSHIP to login?.friendship,
            Category.ACTIVITY to login?.activity,
            Category.PROJECT to login?.project,
            Category.SHARE to login?.share,
            Category.RECOMMEND to login?.recommend
        )
        // A missing config or menu gives an empty list, and the grid shows nothing.
        PreferencesUtil.instance.initialConfigData?.home_menu.orEmpty()
            .onEach { it.isUnread = unread[it.category] == true }
            .toMutableList()
    }
    /**
     * Set in setupMenu during onViewCreated; setUnread relies on it, which holds because onResume
     * and menu taps come after onViewCreated.
     */
    private lateinit var homeAdapter: HomeAdapter

    /**
     * requireView works only once the view exists, which matches the base class's contract.
     */
    override fun getToolBar(): Toolbar = requireView().findViewById(R.id.toolbar)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On home the navigation icon opens the side menu instead of going back
        getToolBar().setNavigationOnClickListener { showSideMenu() }
        view.findViewById<Button>(R.id.btnLogout).setOnClickListener { logout() }
        setupMenu()
        setupAd()
        // My stored data (nickname, photo, level) is what chat history and the chat rules read
        AppClientManager.instance.service.previewMyData().enqueue(object : Callback<PreviewMydataResponse> {
            override fun onResponse(call: Call<PreviewMydataResponse>, response: Response<PreviewMydataResponse>) {
                // Only a success body replaces the stored data; error replies and failures keep
                // the previous copy.
                response.body()?.takeIf { it.code == Constants.Network.STATUS_OK }?.let { PreferencesUtil.instance.myData = it.data }
            }

            override fun onFailure(call: Call<PreviewMydataResponse>, t: Throwable) = Timber.e(t)
        })
    }

    override fun onResume() {
        super.onResume()
        // A new listen reports every unread history entry again, so the badge starts cleared.
        setUnread(Category.HISTORY, false)
        mActivity.listenUnreadHistory { setUnread(Category.HISTORY, true) }
    }

    override fun onPause() {
        super.onPause()
        // Stops the listen so no badge updates arrive while home is not resumed; the next onResume
        // starts afresh.
        mActivity.stopUnreadHistory()
    }

    private fun setupMenu() {
        // Without a config, the DEFAULT layout type is used.
        val type = PreferencesUtil.instance.initialConfigData?.main_page_type ?: Constants.Type.DEFAULT
        homeAdapter = HomeAdapter(menuList, type)
        homeAdapter.onItemClick = { openMenu(it) }
        requireView().findViewById<RecyclerView>(R.id.rvHome).apply {
            // TYPE2 rows hold icon and title side by side, one entry a row
            layoutManager = GridLayoutManager(mContext, if (type == Constants.Type.TYPE2) 1 else 3)
            adapter = homeAdapter
        }
    }

    private fun setUnread(category: Int, isUnread: Boolean) {
        // Every entry with that category changes, and the whole grid is redrawn rather than single
        // rows.
        menuList.filter { it.category == category }.forEach { it.isUnread = isUnread }
        homeAdapter.notifyDataSetChanged()
    }

    /**
     * The banner shows only when the config enables ads; a tap opens the ad's link.
     */
    private fun setupAd() {
        // A null config or flag counts as disabled and leaves the banner untouched.
        if (PreferencesUtil.instance.initialConfigData?.is_enabled_ad != true) return
        val vpAd = requireView().findViewById<ViewPager2>(R.id.vpAd)
        vpAd.visibility = View.VISIBLE
        // The adapter and the click listener share this list, so filling it in the callback serves
        // both; the pager stays empty until the reply arrives.
        val ads = mutableListOf<AdListResponse.AdData>()
        val adAdapter = AdPagerAdapter(ads)
        adAdapter.setItemClickListener(object : AdItemClick {
            override fun onItemClick(position: Int) {
                openNewTabWindow(ads[position].link, mContext)
            }
        })
        vpAd.adapter = adAdapter
        AppClientManager.instance.service.getAdList(BaseRequest()).enqueue(object : Callback<AdListResponse> {
            override fun onResponse(call: Call<AdListResponse>, response: Response<AdListResponse>) {
                Timber.e("getAdList:${response.body()}")
                val body = response.body() ?: return
                if (body.code == Constants.Network.STATUS_OK) {
                    // Null data adds nothing, and the banner stays empty.
                    ads.addAll(body.data.orEmpty())
                    adAdapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<AdListResponse>, t: Throwable) {
                Timber.e(t)
            }
        })
    }

    private fun showSideMenu() {
        HomeMenuDialogFragment().apply {
            // The menu goes before home navigates, so it does not come back with home
            onMenuItemClick = { dismiss(); openMenu(it) }
        }.show(childFragmentManager, "HomeMenuDialogFragment")
    }

    /**
     * Opens the screen of a home or side menu entry by its category.
     */
    private fun openMenu(menuData: MenuData) {
        // Each branch yields a NavDirections; the else branch returns, so unknown categories do
        // not navigate.
        val directions = when (menuData.category) {
            Category.GENTLE, Category.LADY, Category.RANK, Category.NEW ->
                HomeFragmentDirections.actionNavHomeToNavMemberList(menuData, null)
            Category.SEARCH -> HomeFragmentDirections.actionNavHomeToNavSearch(menuData)
            Category.HISTORY -> HomeFragmentDirections.actionNavHomeToNavChatList(menuData)
            Category.WHOLOOKS -> HomeFragmentDirections.actionNavHomeToNavWatchMe(menuData)
            Category.FAVORITE -> HomeFragmentDirections.actionNavHomeToNavFavorite(menuData)
            Category.BLOCK -> HomeFragmentDirections.actionNavHomeToNavBlock(menuData)
            Category.FRIENDSHIP, Category.ACTIVITY, Category.PROJECT, Category.SHARE, Category.RECOMMEND -> {
                // These five carry unread flags: opening one marks it read for the next login
                PreferencesUtil.instance.setReadTime(menuData.category)
                setUnread(menuData.category, false)
                HomeFragmentDirections.actionNavHomeToNavActivities(menuData)
            }
            Category.SERVICE -> HomeFragmentDirections.actionNavHomeToNavService(menuData)
            Category.CENTER -> HomeFragmentDirections.actionNavHomeToNavIdentificationCenter(menuData)
            Category.PERSONAL -> HomeFragmentDirections.actionNavHomeToNavProfile(menuData)
            // These four screens take only the entry's title, not the whole MenuData.
            Category.MODIFY -> HomeFragmentDirections.actionNavHomeToNavModifyProfile(menuData.title)
            Category.CHANGEPWD -> HomeFragmentDirections.actionNavHomeToNavChangePassword(menuData.title)
            Category.PREVIEW -> HomeFragmentDirections.actionNavHomeToNavPreviewProfile(menuData.title)
            Category.MYDEAL -> HomeFragmentDirections.actionNavHomeToNavMembership(menuData.title)
            else -> return
        }
        // All these actions start at nav_home, so this works only while home is the current
        // destination.
        findNavController().navigate(directions)
    }

    private fun logout() {
        // The request takes the token now; the member is logged out here whatever the reply.
        AppClientManager.instance.service.logout().enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                Timber.e("logout:${response.body()?.message}")
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Timber.e(t)
            }
        })
        // Local state is cleared right after the request is enqueued, without waiting for its
        // reply.
        FirebaseHelper.instance.offline()
        PreferencesUtil.instance.logout()
        findNavController().navigate(HomeFragmentDirections.actionNavHomeToNavLogin())
    }
}
