/*
 * Shows the list of identification centers for the menu entry passed in as a navigation argument.
 * On activity creation it fills the title, the optional description and the optional banner image
 * from that entry, then sends a network request for the centers. The response callback copies the
 * returned centers into a list held by the fragment and builds a RecyclerView adapter over it.
 * Tapping a row navigates to the center detail screen, passing both the menu entry and the tapped
 * center. A loading dialog is shown before the request and is cancelled in both callback paths.
 */
package com.dorlatia.ui.center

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
import com.dorlatia.network.response.IdentificationCenterResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.bumptech.glide.Glide

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class IdentificationCenterFragment : BaseFragment() {
    /**
     * Read lazily from the fragment's arguments through
     * IdentificationCenterFragmentArgs.fromBundle, which throws if menuData is absent or null.
     */
    private val args: IdentificationCenterFragmentArgs by navArgs()

    /**
     * The adapter is given this list by reference; each successful response clears and refills it
     * before a new adapter is built.
     */
    private val centerList: ArrayList<IdentificationCenterResponse.IdentificationCenterData> = ArrayList()
    /**
     * Assigned only in setupCenterList, so it stays uninitialised until a successful response with
     * a non-null list arrives.
     */
    private lateinit var centerAdapter: CenterAdapter

    override fun getToolBar(): Toolbar {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_identification_center, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = args.menuData.title
        // A null or blank description such as "  " leaves the description view with the visibility
        // set in the layout.
        args.menuData.description?.let {
            if (it.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvDescription).text = it
            }
        }
        // The same rule applies to the banner: it is shown and loaded only when ad_image is
        // non-null and non-blank.
        args.menuData.ad_image?.let {
            if (it.isNotBlank()) {
                requireView().findViewById<ImageView>(R.id.ivImage).visibility = View.VISIBLE
                Glide.with(mContext).load(args.menuData.ad_image).into(requireView().findViewById<ImageView>(R.id.ivImage))
            }
        }
        // A new request is sent each time this callback runs.
        getCenterList()
    }

    private fun getCenterList() {
        // Shown before enqueue; onResponse and onFailure each cancel it, so it closes whether or
        // not the call succeeds.
        LoadingDialog.show(mContext)
        AppClientManager.instance.service.identification().enqueue(
                object : Callback<IdentificationCenterResponse> {
                    override fun onResponse(call: Call<IdentificationCenterResponse>, response: Response<IdentificationCenterResponse>) {
                        Timber.e("getCenterList:" + response.body())
                        LoadingDialog.cancel()
                        // A screen left meanwhile loads again when it shows.
                        if (view == null) return
                        // A null body or a code other than STATUS_OK leaves the current rows
                        // unchanged and shows no message.
                        response.body()?.let {
                            if (it.code == Constants.Network.STATUS_OK) {
                                // A null data or null identification_list also keeps the existing
                                // rows.
                                it.data?.identification_list?.let {
                                    Timber.e("data.identification_list:$it")
                                    centerList.clear()
                                    centerList.addAll(it)
                                    setupCenterList()
                                }
                            }
                        }
                    }

                    // On failure the dialog is dismissed and a network error shown.
                    override fun onFailure(call: Call<IdentificationCenterResponse>, t: Throwable) {
                        LoadingDialog.cancel()
                        toast(R.string.error_network)
                    }
                }
        )
    }

    private fun setupCenterList() {
        // Replaces any earlier adapter, so rows always reflect the latest response.
        centerAdapter = CenterAdapter(centerList)
        // The click passes the tapped center, which is sent to the detail screen together with the
        // menu entry.
        centerAdapter.onItemClick = {
            Timber.e("click:$it")
            findNavController().navigate(IdentificationCenterFragmentDirections.actionNavIdentificationCenterToNavCenterDetail(args.menuData, it))
        }
        requireView().findViewById<RecyclerView>(R.id.rvIdentificationCenter).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rvIdentificationCenter).adapter = centerAdapter
    }

}
