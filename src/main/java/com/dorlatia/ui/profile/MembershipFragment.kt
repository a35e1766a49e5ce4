/*
 * Shows a membership summary screen: each time the view is created it enqueues one membership
 * request and fills the account, date fields, a level badge and a photo from the reply. An
 * optional navigation title replaces the toolbar title text. A loading dialog covers the request
 * and is closed in both callbacks before any view is touched. Because the reply can arrive after
 * the view is gone, the success path checks for a view first.
 */
package com.dorlatia.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.navArgs

import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.response.MemberShipResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.bumptech.glide.Glide

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class MembershipFragment : BaseFragment() {
    /**
     * Read lazily from the fragment's arguments through the generated args class, so the title may
     * be null.
     */
    private val args: MembershipFragmentArgs by navArgs()

    override fun getToolBar(): Toolbar {
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_membership, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null title leaves the toolbar title as the layout sets it.
        args.title?.let {
            val title = requireView().findViewById<TextView>(R.id.tvToolbarTitle)
            title.text = it
        }

        getMyMemberShip()
    }


    private fun getMyMemberShip() {
        // Shown before enqueueing; onResponse and onFailure both cancel it, so no path leaves it
        // open.
        LoadingDialog.show(mContext)
        AppClientManager.instance.service.getMyMemberShip().enqueue(object : Callback<MemberShipResponse> {
            override fun onResponse(call: Call<MemberShipResponse>, response: Response<MemberShipResponse>) {
                Timber.e("getMyMemberShip:${response.body()}")
                LoadingDialog.cancel()
                // A screen left meanwhile loads again when it shows.
                if (view == null) return
                // A null body, a code other than STATUS_OK or null data leaves every field
                // unchanged and shows no message.
                response.body()?.let {
                    if (it.code == Constants.Network.STATUS_OK) {
                        it.data?.let { data ->
                            val tvAccount = requireView().findViewById<TextView>(R.id.tvAccount)
                            tvAccount.text = data.account

                            // Show the badge matching the stored member level
                            when (PreferencesUtil.instance.level) {
                                Constants.Level.VIP ->{
                                    requireView().findViewById<TextView>(R.id.tvLevelVIP).visibility = View.VISIBLE
                                }
                                Constants.Level.NEW ->{
                                    requireView().findViewById<TextView>(R.id.tvLevelNew).visibility = View.VISIBLE
                                }
                                Constants.Level.SERVICE->{
                                    requireView().findViewById<TextView>(R.id.tvLevelService).visibility = View.VISIBLE
                                }
                            }

                            val tvCreateTime = requireView().findViewById<TextView>(R.id.tvCreateTime)
                            tvCreateTime.text = data.create_time

                            val tvAuthenticateTime = requireView().findViewById<TextView>(R.id.tvAuthenticateTime)
                            tvAuthenticateTime.text = data.authenticate_time

                            val tvLastLoginTime = requireView().findViewById<TextView>(R.id.tvLastLoginTime)
                            tvLastLoginTime.text = data.last_login_time

                            val tvExpireTime = requireView().findViewById<TextView>(R.id.tvExpireTime)
                            tvExpireTime.text = data.expire_time

                            val photos = data.photos
                            // Only the first path is loaded; a null or empty list leaves the image
                            // view as laid out.
                            if (photos != null && photos.isNotEmpty()) {
                                val path = photos.first()
                                Glide.with(mContext).load(path).into(requireView().findViewById<ImageView>(R.id.ivPhoto))
                            }
                        }
                    }
                }
            }

            // A failure closes the dialog and shows a network error; the fields keep their
            // layout values.
            override fun onFailure(call: Call<MemberShipResponse>, t: Throwable) {
                LoadingDialog.cancel()
                toast(R.string.error_network)
            }
        })
    }

}
