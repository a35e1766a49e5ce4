/*
 * Shows a form for changing the user's password, taking the toolbar title from the optional
 * navigation argument and the phone number from preferences. Tapping the modify button runs
 * checkParam first, and only on success calls updatePassword. updatePassword shows a loading
 * dialog and enqueues the request on the shared service. Both callbacks cancel that dialog, so
 * every outcome closes what updatePassword opened.
 */
package com.dorlatia.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.navArgs
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.UpdatePasswordRequest
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.regexPwd
import com.dorlatia.utils.showDlgConfirm
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class ChangePasswordFragment : BaseFragment() {

  private val args: ChangePasswordFragmentArgs by navArgs()

  override fun getToolBar(): Toolbar = requireView().findViewById(R.id.toolbar)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_change_password, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Without a title argument, the layout's own toolbar text stays.
    args.title?.let {
      requireView().findViewById<TextView>(R.id.tvToolbarTitle).text = it
    }
    requireView().findViewById<TextView>(R.id.tvPhone).text = PreferencesUtil.instance.phone

    requireView().findViewById<Button>(R.id.btnModify).setOnClickListener {
      if (checkParam()) updatePassword()
    }
  }

  /**
   * Order matters: a mismatch is reported before the strength rule, so with "abc" and "abd" the
   * user sees only the mismatch message. Two empty fields pass the equality check and go on to
   * regexPwd.
   */
  private fun checkParam(): Boolean {
    if (requireView().findViewById<EditText>(R.id.etPassword).text.toString() != requireView().findViewById<EditText>(R.id.etPasswordConfirm).text.toString()) {
      showDlgConfirm(mContext, getString(R.string.error_same_pwd))
      return false
    }
    if (!regexPwd(requireView().findViewById<EditText>(R.id.etPassword).text.toString())) {
      showDlgConfirm(mContext, getString(R.string.error_pwd))
      return false
    }
    return true
  }

  private fun updatePassword() {
    LoadingDialog.show(mContext)
    // Both field values are read again here, after checkParam has confirmed they are equal.
    AppClientManager.instance.service.updatePassword(UpdatePasswordRequest(requireView().findViewById<EditText>(R.id.etPassword).text.toString(),
      requireView().findViewById<EditText>(R.id.etPasswordConfirm).text.toString())).enqueue(object : Callback<BaseResponse> {
      override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        LoadingDialog.cancel()
        // Logs the whole response body as JSON at error level; a null body is logged as "null".
        Timber.e(Gson().toJson(response.body()))
        // A null body, as Retrofit gives for a non-2xx response, shows no message, and the dialog
        // is already closed.
        response.body()?.let {
          toast(it.message)
          // Only code 1000 leaves the screen (unless the user already left it); any other code
          // just shows the server message.
          if (it.code == Constants.Network.STATUS_OK && view != null) {
            onBackPressed()
          }
        }
      }

      // A network failure dismisses the dialog with a message and keeps the entered passwords.
      override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        LoadingDialog.cancel()
        toast(R.string.error_network)
      }
    })
  }
}
