/*
 * Shows a read-only profile screen. After the view is created it sets an optional toolbar title
 * and starts the previewMyData request while a loading dialog is open. On a successful response it
 * caches the data in PreferencesUtil and fills the level label, summary line, counters, form
 * fields and photo pager. Ids in the data become titles by matching them against lists held by
 * mActivity. The modify button navigates to the edit screen.
 */
package com.dorlatia.ui.profile

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.response.PreviewMydataResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.google.android.material.tabs.TabLayoutMediator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class PreviewProfileFragment : BaseFragment() {

  /**
   * requireView throws if called before onCreateView has returned a view, so the toolbar is only
   * available once the layout exists.
   */
  override fun getToolBar(): Toolbar {
    return requireView().findViewById(R.id.toolbar)
  }

  /**
   * Reads the fragment's arguments bundle on first access through
   * PreviewProfileFragmentArgs.fromBundle; title is null when the caller passed none.
   */
  private val args: PreviewProfileFragmentArgs by navArgs()

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_preview_profile, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // set title
    args.title?.let {
      requireView().findViewById<TextView>(R.id.tvToolbarTitle).text = it
    }

    // Runs on every view creation, so coming back from the modify screen fetches fresh data.
    previewMyData()

    // modify profile
    requireView().findViewById<Button>(R.id.btnModify).setOnClickListener {
      // No arguments are passed, so the destination's title stays at its default of null.
      findNavController().navigate(R.id.action_nav_preview_profile_to_nav_modify_profile)
    }
  }

  private fun previewMyData() {
    LoadingDialog.show(mContext)
    AppClientManager.instance.service.previewMyData().enqueue(object : Callback<PreviewMydataResponse> {
      override fun onResponse(
        call: Call<PreviewMydataResponse>,
        response: Response<PreviewMydataResponse>
      ) {
        // Logs the body at error level even when the request succeeds.
        Timber.e("previewMyData:" + response.body())
        // The dialog is cancelled before the view check, so it closes even when the screen is
        // gone.
        LoadingDialog.cancel()
        // A screen left meanwhile loads again when it shows.
        if (view == null) return

        // A missing body, as with a non-2xx response, ends here silently, with no error message
        // unlike onFailure.
        val body = response.body() ?: return

        // Any other status code leaves every field with its layout content.
        if (body.code == Constants.Network.STATUS_OK) {
          val data = body.data ?: return
          // The level below is read back from PreferencesUtil rather than from data.
          PreferencesUtil.instance.myData = data

          // level
          val level = PreferencesUtil.instance.level
          // A level matching none of the three branches leaves tvLevel with its layout text.
          if (level == Constants.Level.NEW) {
            requireView().findViewById<TextView>(R.id.tvLevel).setText(R.string.level_new)
          } else if (level == Constants.Level.VIP) {
            requireView().findViewById<TextView>(R.id.tvLevel).setText(R.string.level_vip)
            requireView().findViewById<TextView>(R.id.tvLevel)
              .setTextColor(Color.parseColor("#E40073"))
          } else if (level == Constants.Level.SERVICE) {
            requireView().findViewById<TextView>(R.id.tvLevel).text = ""
            requireView().findViewById<Group>(R.id.groupService)
              .visibility = View.VISIBLE
          }

          // user info
          requireView().findViewById<TextView>(R.id.tvNickname).text = data.nickname
          // Null when no entry matches (shown as empty text); also reused for etResidence below.
          var residence = mActivity.residenceList.find { it.residence_id == data.residence }?.title
          // With an unmatched residence, age 30 and job "X", the text becomes dot + "30" + dot +
          // "X", starting with the separator.
          var dot = getString(R.string.dot)
          requireView().findViewById<TextView>(R.id.tvInfo).text =
            (residence ?: "") + dot + data.age + dot + data.job

          requireView().findViewById<TextView>(R.id.tvFavorite).text =
            data.be_favorite.toString()
          requireView().findViewById<TextView>(R.id.tvWatched).text =
            data.be_watched.toString()


          // profile fields
          requireView().findViewById<EditText>(R.id.etFirstName).setText(data.first)
          requireView().findViewById<EditText>(R.id.etLastName).setText(data.last)

          // An unmatched id gives null, which EditText shows as empty text.
          requireView().findViewById<EditText>(R.id.etGender).setText(
            mActivity.genderList.find { it.gender_id == data.gender }?.title
          )
          requireView().findViewById<EditText>(R.id.etResidence).setText(residence)
          requireView().findViewById<EditText>(R.id.etEducation).setText(
            mActivity.educationList.find { it.education_id == data.education }?.title
          )
          requireView().findViewById<EditText>(R.id.etConstellation).setText(
            mActivity.constellationList.find { it.constellation_id == data.constellation }?.title
          )
          // A height of 0 shows as "0", not as empty.
          requireView().findViewById<EditText>(R.id.etHeight).setText(data.height.toString())
          requireView().findViewById<EditText>(R.id.etJob).setText(data.job)
          requireView().findViewById<EditText>(R.id.etAboutMe).setText(data.introduction)

          // photos
          setupPhotoPagerData(data.photos)
        }
      }

      // Closes the dialog and shows a network error.
      override fun onFailure(call: Call<PreviewMydataResponse>, t: Throwable) {
        LoadingDialog.cancel()
        toast(R.string.error_network)
      }
    })
  }

  // viewpager photo region
  private fun setupPhotoPagerData(photoList: List<String>) {
    // Each successful response builds a new adapter that replaces the previous one.
    val adapter = PhotoPagerAdapter(photoList)
    // Clicks on a photo do nothing.
    adapter.setItemClickListener(object : PhotoItemClick {
      override fun onItemClick(position: Int) {

      }
    })
    requireView().findViewById<ViewPager2>(R.id.vpPhoto).adapter = adapter
    // Must follow setting the adapter, because attach fails if the ViewPager2 has none yet. It
    // then creates one untitled tab per photo, which serve as the dot indicators.
    TabLayoutMediator(
      requireView().findViewById(R.id.tlDotsPhoto),
      requireView().findViewById(R.id.vpPhoto)
    ) { tab, position -> }.attach()
  }
}
