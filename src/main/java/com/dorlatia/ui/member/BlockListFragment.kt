/*
 * Shows a paged grid of the members the user has blocked, and lets the user unblock them or open a
 * member's profile. The menuData navigation argument supplies the title, an optional description
 * and the layout type, which sets one or two columns. myBlock loads one page at a time and runs
 * again whenever the list is scrolled to its bottom. isLoading and hasMore keep only one request
 * in flight and stop paging after a short page. Edit mode turns a tap into an unblock prompt, and
 * a result from the member screen reporting an unblock removes that member here too.
 */
package com.dorlatia.ui.member

import android.content.DialogInterface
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
import com.dorlatia.network.response.MemberListResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.model.MemberData
import com.dorlatia.utils.showDlgTwoBtn
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class BlockListFragment : BaseFragment() {

    private val args: BlockListFragmentArgs by navArgs()
    /**
     * Passed to the adapter when it is built. Pages are appended here and unblocked members are
     * removed here, each change followed by notifyDataSetChanged.
     */
    private val memberList = ArrayList<MemberData>()
    private lateinit var memberAdapter: MemberAdapter
    /**
     * When true, item taps ask to unblock instead of opening the profile, and the edit button
     * reads as done.
     */
    private var isEdit = false

    override fun getToolBar(): Toolbar? {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_block_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvToolbarTitle).setText(args.menuData.title)

        if (!args.menuData.description.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tvDescription).text =
                args.menuData.description
            requireView().findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
        }
        // The adapter must exist before myBlock and the result listener run, since both call
        // notifyDataSetChanged on the lateinit field.
        setupMemberAdapter()
        myBlock()

        requireView().findViewById<TextView>(R.id.btnEdit).setOnClickListener {
            switchEditType()
        }
        // The member screen may unblock someone; when its result says the member is no longer
        // blocked, that row is dropped here without reloading the list.
        setFragmentResultListener(Constants.REQUEST_KEY_MEMBER) { _, bundle ->
            Timber.e("setFragmentResultListener:$bundle")
            // Missing keys read as 0 and false, so a bundle without IS_BLOCK is treated as an
            // unblock.
            val blockId = bundle.getInt(Constants.BundleKey.BLOCK_ID)
            val isBlock = bundle.getBoolean(Constants.BundleKey.IS_BLOCK)
            if (!isBlock) {
                removeUnblockMember(blockId)
            }
        }
    }

    /**
     * Removes only the first entry with that member_id. If none matches, the list is unchanged but
     * the adapter is still refreshed.
     */
    private fun removeUnblockMember(blockId: Int?) {
        blockId?.let {
            memberList.firstOrNull { it.member_id == blockId }?.let {
                memberList.remove(it)
            }
            memberAdapter.notifyDataSetChanged()
        }
    }

    private fun setupMemberAdapter() {
        memberAdapter = MemberAdapter(memberList, args.menuData.type)
        // In edit mode, confirming the dialog calls editFavoriteBlock for the BLOCK category, and
        // the row leaves memberList only inside the callback passed to it.
        memberAdapter.onItemClick = { data ->
            Timber.e("click:${data}")
            if (isEdit) {
                // 確認是否解除封鎖
                showDlgTwoBtn(mContext, R.string.dlg_remove_block,
                    DialogInterface.OnClickListener { dialog, which ->
                        editFavoriteBlock(
                            data.member_id,
                            Constants.Category.BLOCK,
                            true,
                            { code: Int ->
                                memberList.remove(data)
                                memberAdapter.notifyDataSetChanged()
                            })
                    })
            } else {
                // 進入成員簡介
                findNavController().navigate(
                    BlockListFragmentDirections.actionNavBlockToNavMember(
                        memberId = data.member_id,
                        title = args.menuData.title
                    )
                )
            }

        }
        // TYPE2 shows two columns; DEFAULT and any other type show one.
        val columnSize = when (args.menuData.type) {
            Constants.Type.DEFAULT -> 1
            Constants.Type.TYPE2 -> 2
            else -> 1
        }
        requireView().findViewById<RecyclerView>(R.id.rvMember)?.layoutManager =
            GridLayoutManager(mContext, columnSize)
        requireView().findViewById<RecyclerView>(R.id.rvMember)?.adapter = memberAdapter
        // canScrollVertically(1) turns false at the bottom, so every scroll event there calls
        // myBlock; its isLoading guard stops repeats while a page is in flight.
        requireView().findViewById<RecyclerView>(R.id.rvMember)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 檢查是否已拉到最底
                    if (!recyclerView.canScrollVertically(1) && hasMore) {
                        Timber.e("onScrolled:T")
                        myBlock()
                    }
                }
            })
    }

    /**
     * Edit mode maps TYPE2 to CANCEL2 and every other type to CANCEL1; leaving it restores the
     * menu's own type. The full refresh redraws every row in the new layout.
     */
    private fun switchEditType() {
        isEdit = !isEdit
        if (isEdit) {
            requireView().findViewById<TextView>(R.id.btnEdit).text = getString(R.string.btn_done)
            memberAdapter.setType(
                if (args.menuData.type == Constants.Type.TYPE2) Constants.Type.CANCEL2 else Constants.Type.CANCEL1)
        } else {
            requireView().findViewById<TextView>(R.id.btnEdit).text = getString(R.string.btn_edit)
            memberAdapter.setType(args.menuData.type)
        }
        memberAdapter.notifyDataSetChanged()
    }

    /**
     * Clearing hasMore makes each later myBlock call return at once, so after an error or a
     * rejected answer no further pages are requested.
     */
    private fun loadingFailure() {
        hasMore = false
        cancelLoadingBar()
    }

    /**
     * Reads the nullable view, so it can run from a network callback after the view is gone.
     */
    private fun cancelLoadingBar() {
        isLoading = false
        view?.findViewById<ProgressBar>(R.id.pbBlock)?.visibility = View.GONE
    }

    /**
     * Requests page pageNumber. A page whose size equals PAGE_MAX_RECORD advances pageNumber; any
     * shorter page, including an empty one, clears hasMore so the next bottom scroll does nothing.
     */
    private fun myBlock() {
        if (isLoading || !hasMore) return
        isLoading = true
        requireView().findViewById<ProgressBar>(R.id.pbBlock).visibility = View.VISIBLE
        AppClientManager.instance.service.myBlock(PageRequest(pageNumber)).enqueue(
            object : Callback<MemberListResponse> {
                override fun onResponse(
                    call: Call<MemberListResponse>,
                    response: Response<MemberListResponse>
                ) {
                    Timber.e("memberList:${response.body()}")
                    // A screen left meanwhile asks for this page again when it shows.
                    if (view == null) return cancelLoadingBar()

                    // A null body, a code other than STATUS_OK or a missing member_list all end
                    // paging through loadingFailure.
                    response.body()?.let { resp ->
                        when (resp.code) {
                            Constants.Network.STATUS_OK -> {
                                if (resp.data?.member_list != null) {
                                    resp.data!!.member_list?.let { list ->
                                        Timber.e("page:$pageNumber, list:${list.size}, ${list}")
                                        if (list.size == Constants.Network.PAGE_MAX_RECORD) {
                                            //為10代表還有下一頁
                                            pageNumber += 1 // 頁數加一
                                        } else {
                                            hasMore = false
                                        }
                                        // Each member gets display strings before it reaches the
                                        // adapter. Residence and education titles are looked up by
                                        // id in the activity's lists and stay blank when no id
                                        // matches. The age is followed by the years_old text, so
                                        // 25 becomes "25" plus that suffix.
                                        list.forEach {
                                            it.residenceStr =
                                                mActivity.residenceList.firstOrNull { resident -> resident.residence_id == it.residence }?.title
                                                    ?: ""
                                            it.educationStr =
                                                mActivity.educationList.firstOrNull { education -> education.education_id == it.education }?.title
                                                    ?: ""
                                            it.ageStr = "${it.age}${getString(R.string.years_old)}"
                                        }
                                        memberList.addAll(list)
                                        memberAdapter.notifyDataSetChanged()
                                        cancelLoadingBar()
                                    }
                                } else {
                                    loadingFailure()
                                }

                            }
                            else -> {
                                loadingFailure()
                            }
                        }
                    } ?: run {
                        loadingFailure()
                    }
                }

                // A transport failure also clears hasMore, so paging is not retried after it.
                override fun onFailure(call: Call<MemberListResponse>, t: Throwable) {
                    loadingFailure()
                    toast(R.string.error_network)
                }
            })
    }
}
