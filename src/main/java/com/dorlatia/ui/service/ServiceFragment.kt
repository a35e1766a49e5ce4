/*
 * Shows one menu entry's title, optional description and optional ad image from its navigation
 * arguments, then loads a service list from the network into a RecyclerView. onViewCreated fills
 * the header views, wires the list with setupServiceList, then starts the request with
 * getServiceList. That order matters because the response callback calls notifyDataSetChanged on
 * the lateinit adapter. The fragment and its adapter share one serviceList, which each successful
 * response refills in place. Tapping an item opens a chat with that item's member, unless the
 * member is the signed-in user.
 */
package com.dorlatia.ui.service

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.response.ServiceResponse
import com.dorlatia.ui.center.ServiceAdapter
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.bumptech.glide.Glide

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class ServiceFragment : BaseFragment() {


    override fun getToolBar(): Toolbar? {

        // requireView throws IllegalStateException when no view exists, so the toolbar can only be
        // looked up between view creation and view destruction.
        return requireView().findViewById(R.id.toolbar)
    }


    /**
     * Built lazily from the fragment's arguments through ServiceFragmentArgs.fromBundle, so first
     * access throws if menuData is missing or null.
     */
    private val args by navArgs<ServiceFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvTitle).text = args.menuData.title

        // The description view is changed only for non-null, non-blank text; otherwise it keeps
        // whatever visibility the layout gives it.
        if (!args.menuData.description.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tvDescription).text =
                args.menuData.description

            requireView().findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
        }

        // The image view is likewise shown only when ad_image has content, and Glide then loads
        // that value into it.
        if (!args.menuData.ad_image.isNullOrBlank()) {
            requireView().findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
            Glide.with(mContext).load(args.menuData.ad_image)
                .into(requireView().findViewById<ImageView>(R.id.ivImage))
        }



        // Setup must come first, since the network callback touches serviceAdapter, which is
        // lateinit until setupServiceList assigns it.
        setupServiceList()
        getServiceList()
    }


    /**
     * The adapter holds this same list instance, so it is cleared and refilled rather than
     * replaced.
     */
    private val serviceList = ArrayList<ServiceResponse.ServiceData>()
    private lateinit var serviceAdapter: ServiceAdapter

    private fun getServiceList() {

        // Both callbacks cancel this dialog, whether the call succeeds or fails.
        LoadingDialog.show(mContext)


        AppClientManager.instance.service.service()
            .enqueue(object : Callback<ServiceResponse> {
                override fun onResponse(
                    call: Call<ServiceResponse>,
                    response: Response<ServiceResponse>
                ) {

                    Timber.e("getServiceList:" + response.body())



                    LoadingDialog.cancel()

                    response.body()?.let {

                        // The list changes only when code equals STATUS_OK and service_list is
                        // non-null; any other reply closes the dialog and keeps the old list
                        // without a message.
                        if (it.code == Constants.Network.STATUS_OK) {



                            it.data?.service_list?.let {

                               Timber.e(it.toString())

                                // Clearing first means a reply with 3 items after one with 5 shows
                                // 3 rows, not 8.
                                serviceList.clear()
                                serviceList.addAll(it)
                                serviceAdapter.notifyDataSetChanged()

                            }



                        }

                    }

                }

                // On failure the dialog is closed and a network error shown; the previous list
                // stays.
                override fun onFailure(call: Call<ServiceResponse>, t: Throwable) {

                    LoadingDialog.cancel()
                    toast(R.string.error_network)


                }
            })
    }


    private fun setupServiceList() {

        serviceAdapter = ServiceAdapter(serviceList)


        // If the clicked item's member_id equals the stored memberId, a toast is shown instead of
        // opening a chat with oneself.
        serviceAdapter.onItemClick = {

            if (PreferencesUtil.instance.memberId == it.member_id) {
                toast(R.string.talking_myself)
            } else {
                // Only memberId is passed; memberData keeps its null default.
                findNavController().navigate(
                    ServiceFragmentDirections.actionNavServiceToNavChat(
                        memberId = it.member_id
                    )
                )
            }

        }

        requireView().findViewById<RecyclerView>(R.id.rvService).layoutManager =
            LinearLayoutManager(
                mContext
            )

        requireView().findViewById<RecyclerView>(R.id.rvService).adapter = serviceAdapter
    }


}
