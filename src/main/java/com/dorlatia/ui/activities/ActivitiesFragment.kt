/*
 * Shows the activities of one menu category as a vertical list. Its nav args supply a MenuData
 * that sets the title, the optional description and the request path. setupActivitiesList builds
 * the adapter over activitiesList, then getActivitiesList fetches from the network and its
 * callback refills that same list and notifies the adapter. This order is needed because the
 * callback uses the lateinit adapter. Tapping an item navigates to the detail screen with the menu
 * data and the tapped entry.
 */
package com.dorlatia.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.response.ActivitiesResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class ActivitiesFragment : BaseFragment() {

    /**
     * The inflated view is kept in this field so that a later onCreateView on the same fragment
     * returns it instead of inflating a new layout.
     */
    var rootView: View? = null
    private val args: ActivitiesFragmentArgs by navArgs()

    private lateinit var activitiesAdapter: ActivitiesAdapter
    private val activitiesList = arrayListOf<ActivitiesResponse.ActivitiesListData>()

    override fun getToolBar(): Toolbar {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return rootView ?: inflater.inflate(R.layout.fragment_activities, container, false)
            .also { rootView = it }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = args.menuData.title

        // isNullOrBlank treats null, "" and whitespace alike; in those cases the description view
        // keeps the visibility set in the layout.
        if (!args.menuData.description.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.tvDescription).apply {
                text = args.menuData.description
                setVisibility(View.VISIBLE)
            }
        }

        setupActivitiesList()
        getActivitiesList()
    }

    private fun getActivitiesList() {
        // When the list already holds entries from an earlier load, no request is made. If the
        // last response gave nothing, the list stays empty, so the next call fetches again.
        if(activitiesList.isNotEmpty())
            return

        LoadingDialog.show(mContext)
        isLoading = true
        // A category missing from CategoryActivityPath sends an empty path instead of failing
        // here.
        AppClientManager.instance.service.getActivitiesList(
            Constants.CategoryActivityPath[args.menuData.category] ?: ""
        ).enqueue(object :
            Callback<ActivitiesResponse> {
            override fun onResponse(
                call: Call<ActivitiesResponse>,
                response: Response<ActivitiesResponse>
            ) {
                Timber.e("getActivitiesList:" + response.body())
                // Only a body whose code equals STATUS_OK and whose data.list is non-null replaces
                // the entries. In every other case the old entries stay, and the dialog is still
                // closed below.
                response.body()?.let { resp ->
                    if (resp.code == Constants.Network.STATUS_OK) {
                        resp.data?.list?.let { list ->
                            Timber.e("data.list:$list")
                            // The list is changed in place, not reassigned, so activitiesList
                            // stays the same object that was passed to the adapter.
                            activitiesList.clear()
                            activitiesList.addAll(list)
                            activitiesAdapter.notifyDataSetChanged()
                        }
                    }
                }
                LoadingDialog.cancel()
            }

            // On a network failure the dialog is closed and an error toast is shown; the current
            // entries are left unchanged.
            override fun onFailure(call: Call<ActivitiesResponse>, t: Throwable) {
                LoadingDialog.cancel()
                toast(R.string.error_network)
            }

        })

    }

    private fun setupActivitiesList() {
        activitiesAdapter = ActivitiesAdapter(
            activitiesList,
            args.menuData.type
        )
        // The click handler receives the tapped entry, which becomes the activityData argument of
        // the detail screen.
        activitiesAdapter.onItemClick = {
            Timber.e("click:$it")
            val action = ActivitiesFragmentDirections.actionNavActivitiesToNavActivitiesDetail(args.menuData,it)
            findNavController().navigate(action)
        }
        requireView().findViewById<RecyclerView>(R.id.rvActivities)?.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvActivities)?.adapter = activitiesAdapter
    }

}
