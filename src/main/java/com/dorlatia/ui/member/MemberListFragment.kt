/*
 * Shows a paged grid of members loaded either from a category's member list or from a quick search
 * request passed in the navigation args. getMembers checks isLoading and hasMore, then calls
 * memberList or quickSearch. The callback hands each page to setMemberList, which advances
 * pageNumber, fills display strings and appends to memberList. filterMemberList then refills
 * memberFilterList in place for the adapter. Scrolling to the bottom asks for the next page, and a
 * fragment result under REQUEST_KEY_MEMBER can drop a blocked member. setupMemberAdapter must run
 * before anything calls filterMemberList, because that method uses the lateinit adapter.
 */
package com.dorlatia.ui.member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.dorlatia.network.response.MemberListResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.model.MemberData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class MemberListFragment : BaseFragment() {

    private val args: MemberListFragmentArgs by navArgs()
    /**
     * Set only in setupMemberAdapter. filterMemberList calls notifyDataSetChanged on it, so
     * onViewCreated sets it up before the first getMembers call.
     */
    private lateinit var memberAdapter: MemberAdapter

    /**
     * Every member loaded so far, across all pages and before level filtering.
     */
    private val memberList = ArrayList<MemberData>()
    /**
     * The adapter keeps this exact list object, so filterMemberList clears and refills it in place
     * and never replaces it.
     */
    private val memberFilterList = ArrayList<MemberData>()
    private var currentLevel = Constants.Level.ALL
    /**
     * Once true, every page, including scroll-triggered ones, goes through quickSearch instead of
     * memberList.
     */
    private var isFromSearch = false

    override fun getToolBar(): Toolbar? {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_member_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = args.menuData.title

        setupMemberAdapter()

        // Search data wins over the menu description. In the search case, tvDescription stays
        // hidden until a quickSearch response fills it with the result count.
        when {
            args.searchData != null -> {
                isFromSearch = true
            }

            !args.menuData.description.isNullOrBlank() -> {
                requireView().findViewById<TextView>(R.id.tvDescription).text =
                    args.menuData.description
                requireView().findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
            }
        }

        // NEW and RANK lists hide the filter button and never get a click listener, so their level
        // stays fixed at VIP.
        if (args.menuData.category == Constants.Category.NEW || args.menuData.category == Constants.Category.RANK) {
            requireView().findViewById<Button>(R.id.btnFilter).visibility = View.GONE
            currentLevel = Constants.Level.VIP
        } else {
            setListener()
        }

        // Called after currentLevel is settled, so the first page is filtered with the right
        // level.
        getMembers()

        setFragmentResultListener(Constants.REQUEST_KEY_MEMBER) { _, bundle ->
            Timber.e("setFragmentResultListener:${bundle}")
            if (bundle.getBoolean(Constants.BundleKey.IS_BLOCK)) {
                // Bundle.getInt returns 0 when the key is absent, so the id passed here is never
                // null.
                removeBlockMember(bundle.getInt(Constants.BundleKey.BLOCK_ID))
            }
        }
    }


    /**
     * Removes only the first member whose member_id matches. The list is refiltered even when no
     * match is found.
     */
    private fun removeBlockMember(id: Int?) {
        if (id != null) {
            val member = memberList.find { it.member_id == id }
            if (member != null) {
                memberList.remove(member)
            }
            filterMemberList()
        }
    }

    private fun setupMemberAdapter() {
        memberAdapter = MemberAdapter(memberFilterList, args.menuData.type).apply {
            onItemClick = {
                Timber.e("click:$it")
                findNavController().navigate(
                    MemberListFragmentDirections.actionNavMemberListToNavMember(
                        memberId = it.member_id,
                        title = args.menuData.title
                    )
                )
            }
        }

        // DEFAULT and any unlisted type use one column, and TYPE2 uses two.
        val column = when (args.menuData.type) {
            Constants.Type.DEFAULT -> 1
            Constants.Type.TYPE2 -> 2
            else -> 1
        }

        requireView().findViewById<RecyclerView>(R.id.rvMember)?.layoutManager =
            GridLayoutManager(mContext, column)
        requireView().findViewById<RecyclerView>(R.id.rvMember)?.adapter = memberAdapter
        requireView().findViewById<RecyclerView>(R.id.rvMember)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the list can scroll no further down.
                // onScrolled can fire many times there, but getMembers ignores the calls while
                // isLoading is true.
                if (!recyclerView.canScrollVertically(1) && hasMore) {
                    Timber.e("onScrolled:T")
                    getMembers()
                }
            }
        })
    }

    private fun setListener() {
        requireView().findViewById<Button>(R.id.btnFilter).setOnClickListener {
            if (currentLevel == Constants.Level.VIP) {
                requireView().findViewById<Button>(R.id.btnFilter).text = getString(R.string.level_all)
                currentLevel = Constants.Level.ALL
            } else {
                requireView().findViewById<Button>(R.id.btnFilter).text = getString(R.string.level_vip)
                currentLevel = Constants.Level.VIP
            }

            filterMemberList()
        }
    }

    /**
     * The first page, with memberList still empty, shows the blocking LoadingDialog. Later pages
     * show only the small pbMember bar. isLoading is set before the request goes out, which blocks
     * overlapping calls.
     */
    private fun getMembers() {
        if (!isLoading && hasMore) {
            if (memberList.isEmpty()) {
                LoadingDialog.show(mContext)
            } else {
                requireView().findViewById<ProgressBar>(R.id.pbMember).visibility = View.VISIBLE
            }
            isLoading = true


            if (isFromSearch) {
                quickSearch()
            } else {
                memberList()
            }

        }
    }

    private fun memberList() {
        // The request path is looked up by category in CategoryMemberListPath, and pageNumber
        // selects the page.
        AppClientManager.instance.service.memberList(
            Constants.CategoryMemberListPath[args.menuData.category] ?: "",
            PageRequest(pageNumber))
            .enqueue(object : Callback<MemberListResponse> {
                override fun onResponse(
                    call: Call<MemberListResponse>,
                    response: Response<MemberListResponse>
                ) {
                    LoadingDialog.cancel()
                    // A screen left meanwhile asks for this page again when it shows.
                    if (view == null) return cancelLoadingBar()
                    val code = response.body()?.code
                    // A page counts as success only if the body is present, the code equals
                    // STATUS_OK and member_list is non-null. Anything else goes to loadingFailure,
                    // which ends paging for this screen.
                    if (response.body() != null && code == Constants.Network.STATUS_OK && response.body()?.data?.member_list != null) {
                        val data = response.body()?.data?.member_list
                        Timber.e("page:$pageNumber, data:${data?.size}, $data")
                        setMemberList(data!!)
                    } else {
                        loadingFailure()
                    }
                }

                override fun onFailure(call: Call<MemberListResponse>, t: Throwable) {
                    // A network failure also sets hasMore to false, so scrolling will not retry.
                    // The user gets only the toast.
                    loadingFailure()
                    toast(R.string.error_network)
                }
            })
    }

    private fun quickSearch() {

        val sRequest = args.searchData?.sRequest

        // Without a search request, paging stops at once and no call is made.
        if (sRequest == null) {
            loadingFailure()
            return
        }

        // These edits change the request held in the navigation args, so later pages send the
        // already-changed ages and heights; only page is set fresh on each call.
        if (sRequest.min_age == Constants.MIN_AGE) {
            sRequest.min_age = 0
        }

        if (sRequest.max_age == Constants.MAX_AGE) {
            sRequest.max_age = 0
        }

        if (sRequest.min_height == Constants.MIN_HEIGHT) {
            sRequest.min_height = 0
        }

        if (sRequest.max_height == Constants.MAX_HEIGHT) {
            sRequest.max_height = 0
        }

        // Set after the age and height edits, so each page sends the current pageNumber.
        sRequest.page = pageNumber

        AppClientManager.instance.service.quickSearch(
            sRequest
        )
            .enqueue(object : Callback<MemberListResponse> {
                override fun onResponse(
                    call: Call<MemberListResponse>,
                    response: Response<MemberListResponse>
                ) {
                    Timber.e("memberList:${response.body()}")
                    // Unlike memberList, this callback does not cancel the dialog before this
                    // check. cancelLoadingBar does that on both paths.
                    if (view == null) return cancelLoadingBar()
                    val code = response.body()?.code
                    if (response.body() != null && code == Constants.Network.STATUS_OK && response.body()?.data?.member_list != null) {
                        val data = response.body()?.data?.member_list
                        Timber.e("data:${data}")

                        setMemberList(data!!)

                        // Each page replaces the text with the count of all results loaded so far.
                        requireView().findViewById<TextView>(R.id.tvDescription).text =
                            getString(R.string.search_result_count, memberList.size) + args.searchData?.text
                        requireView().findViewById<TextView>(R.id.tvDescription).visibility =
                            View.VISIBLE


                    } else {
                        loadingFailure()
                    }
                }

                override fun onFailure(call: Call<MemberListResponse>, t: Throwable) {
                    loadingFailure()
                    toast(R.string.error_network)
                }
            })
    }

    /**
     * Trace: if a page brings PAGE_MAX_RECORD records, pageNumber goes up by one and hasMore stays
     * true. If it brings fewer, even zero, hasMore turns false and no further page is requested.
     */
    private fun setMemberList(data: List<MemberData>) {
        // A full page of 10 means another page may follow
        if (data.size == Constants.Network.PAGE_MAX_RECORD) {
            pageNumber++
        } else {
            hasMore = false
        }

        // Ids are matched against the activity's residence and education lists, and an id with no
        // match gets an empty title. For age 25, ageStr is "25" followed by the years_old string.
        data.forEach { member ->
            member.residenceStr =
                mActivity.residenceList.find { it.residence_id == member.residence }?.title ?: ""
            member.educationStr =
                mActivity.educationList.find { it.education_id == member.education }?.title ?: ""
            member.ageStr = member.age.toString() + getString(R.string.years_old)
        }

        memberList.addAll(data)

        filterMemberList()
        // Every successful page ends here, which clears isLoading for the next page.
        cancelLoadingBar()
    }

    /**
     * Drops SERVICE members and keeps those whose level is at least currentLevel. Because it
     * rebuilds from memberList, switching the filter back shows members hidden earlier.
     */
    private fun filterMemberList() {
        memberFilterList.clear()

        memberFilterList.addAll(
            memberList.filter {
                it.level != Constants.Level.SERVICE && it.level >= currentLevel
            }
        )

        memberAdapter.notifyDataSetChanged()
    }

    /**
     * Clearing hasMore makes every later getMembers call, from scrolling or otherwise, do nothing.
     */
    private fun loadingFailure() {
        hasMore = false
        cancelLoadingBar()
    }

    /**
     * Uses view?. because response callbacks call this after the view may be gone, as in the early
     * returns when view is null.
     */
    private fun cancelLoadingBar() {
        isLoading = false
        LoadingDialog.cancel()
        view?.findViewById<ProgressBar>(R.id.pbMember)?.visibility = View.GONE
    }

}
