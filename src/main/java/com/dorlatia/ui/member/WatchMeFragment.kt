/*
 * Shows members from the watchMe service call in a one-column grid, with a watch count and an
 * optional description taken from the menu args. Each watchMe call requests page pageNumber.
 * isLoading keeps only one request in flight at a time, and hasMore stops paging after a short
 * page or a failed response. Scrolling to the bottom asks for the next page. A fragment result
 * marking a member as blocked removes that member from memberList.
 */
package com.dorlatia.ui.member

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
import com.dorlatia.network.response.WatchMeResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.model.MemberData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class WatchMeFragment : BaseFragment() {

    private val args by navArgs<WatchMeFragmentArgs>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_watch_me, container, false)
    }

    override fun getToolBar(): Toolbar {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The description view is made visible only for a non-blank description; otherwise it
        // keeps the visibility set in the layout.
        args.menuData.description?.let { description ->
            if (description.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.tvDescription).apply {
                    text = description
                }.also {
                    requireView().findViewById<TextView>(R.id.tvDescription).visibility =
                        View.VISIBLE
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvToolbarTitle).text = args.menuData.title
        // This must run before watchMe, because the response callback uses the lateinit
        // memberAdapter.
        setupMemberAdapter()
        watchMe()
        // This only sets text when watchNumber is already held, such as when the view is rebuilt
        // while the fragment keeps its fields; before the first response it does nothing.
        setWatchText()
        setFragmentResultListener(Constants.REQUEST_KEY_MEMBER) { _, bundle ->
            Timber.e("setFragmentResultListener:$bundle")
            // getInt returns 0 when the key is absent, so a result without BLOCK_ID searches for
            // member id 0.
            val id = bundle.getInt(Constants.BundleKey.BLOCK_ID)
            if (bundle.getBoolean(Constants.BundleKey.IS_BLOCK)) {
                removeBlockMember(id)
            }
        }
    }

    private fun removeBlockMember(memberId: Int?) {
        memberId?.let { blockId ->
            memberList.firstOrNull { it.member_id == blockId }?.let {
                memberList.remove(it)
            }
            memberAdapter.notifyDataSetChanged()
        }
    }

    private val memberList = arrayListOf<MemberData>()
    private lateinit var memberAdapter: MemberAdapter
    private fun setupMemberAdapter() {
        memberAdapter = MemberAdapter(memberList, Constants.Type.DEFAULT)
        memberAdapter.onItemClick = { memberData ->
            Timber.e("click:$memberData")
            findNavController().navigate(
                WatchMeFragmentDirections.actionNavWatchMeToNavMember(
                    memberId = memberData.member_id,
                    title = args.menuData.title
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvWatchMe)?.layoutManager =
            GridLayoutManager(mContext, 1)
        requireView().findViewById<RecyclerView>(R.id.rvWatchMe)?.adapter = memberAdapter
        requireView().findViewById<RecyclerView>(R.id.rvWatchMe)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(1) being false means the list is at its bottom. The
                    // isLoading check in watchMe keeps repeated scroll events from sending
                    // duplicate requests.
                    if (!recyclerView.canScrollVertically(1) && hasMore) {
                        Timber.e("onScrolled:T")
                        watchMe()
                    }
                }
            })
    }

    private fun watchMe() {
        // isLoading is set before the request is sent and is cleared only through
        // cancelLoadingBar, on every response path.
        if (!isLoading && hasMore) {
            isLoading = true
            requireView().findViewById<ProgressBar>(R.id.pbWatchMe).visibility = View.VISIBLE
            AppClientManager.instance.service.watchMe(PageRequest(pageNumber))
                .enqueue(object : Callback<WatchMeResponse> {
                    override fun onResponse(
                        call: Call<WatchMeResponse>, response: Response<WatchMeResponse>
                    ) {
                        // A screen left meanwhile asks for this page again when it shows.
                        if (view == null) return cancelLoadingBar()
                        response.body()?.let {
                            when (it.code) {
                                Constants.Network.STATUS_OK -> {
                                    // be_watched is refreshed on each successful page, so the
                                    // shown count follows the latest response.
                                    watchNumber = it.data?.be_watched
                                    setWatchText()
                                    val list = it.data?.member_list
                                    if (list != null) {
                                        Timber.e("page:$pageNumber, list:${list.size}, $list")
                                        // A full page of 10 means more pages may follow
                                        pageNumber += if (list.size == Constants.Network.PAGE_MAX_RECORD) {
                                            // For example, page 3 returning 10 rows moves
                                            // pageNumber to 4. Returning 7 rows keeps it at 3 and
                                            // ends paging.
                                            1
                                        } else {
                                            hasMore = false
                                            0
                                        }
                                        // Each row gets display strings. Residence and education
                                        // titles are looked up by id in the activity's lists and
                                        // left empty when there is no match. The age is joined
                                        // with the years_old text.
                                        list.forEach { data ->
                                            data.residenceStr =
                                                mActivity?.residenceList?.firstOrNull { data.residence == it.residence_id }?.title
                                                    ?: ""
                                            data.educationStr =
                                                mActivity?.educationList?.firstOrNull { data.education == it.education_id }?.title
                                                    ?: ""
                                            data.ageStr =
                                                "${data.age}${mActivity?.getString(R.string.years_old)}"
                                        }
                                        // Rows are appended, so earlier pages stay above the new
                                        // ones.
                                        memberList.addAll(list)
                                        memberAdapter.notifyDataSetChanged()
                                        cancelLoadingBar()
                                    } else {
                                        // A success code without member_list, any other code, and
                                        // an empty body all end paging through loadingFailure.
                                        loadingFailure()
                                    }
                                }
                                else -> {
                                    loadingFailure()
                                }
                            }
                        } ?: loadingFailure()
                    }

                    override fun onFailure(call: Call<WatchMeResponse>, t: Throwable) {
                        // A network failure clears isLoading but leaves hasMore unchanged, so
                        // reaching the bottom again retries the same page.
                        cancelLoadingBar()
                        toast(R.string.error_network)
                    }
                })
        }
    }

    private fun loadingFailure() {
        // With hasMore false, watchMe sends nothing more for the lifetime of this fragment
        // instance.
        hasMore = false
        cancelLoadingBar()
    }

    private fun cancelLoadingBar() {
        isLoading = false
        // The view may already be gone when a response arrives, so this uses safe calls instead of
        // requireView.
        view?.findViewById<ProgressBar>(R.id.pbWatchMe)?.visibility = View.GONE
    }

    private var watchNumber: Int? = null
    private fun setWatchText() {
        watchNumber?.let {
            requireView().findViewById<TextView>(R.id.tvAllWatched)?.apply {
                text =
                    getString(R.string.people_watch_me, it)
            }
        }
    }
}
