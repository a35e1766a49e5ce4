/*
 * Runs the first registration step. It shows the terms text from the stored initial config, checks
 * phone and password with regexPhone and regexPwd when agree is tapped, and then asks the server
 * to send an SMS to that phone. A loading dialog covers the request. A response code equal to
 * STATUS_OK moves to step two, carrying the typed phone and password as navigation arguments. Any
 * other code shows the server message, and a network failure shows a toast.
 */
package com.dorlatia.ui.setting

import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.SendSmsRequest
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.regexPhone
import com.dorlatia.utils.regexPwd
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_register_step1.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class RegisterStep1Fragment : BaseFragment() {
    override fun getToolBar(): Toolbar? {
        return view!!.toolbar
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_step1, container, false)
    }

    /**
     * The button is wired once the view exists, and sendSms runs only when checkParam passes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.btnAgree.setOnClickListener {
            if (checkParam()) {
                sendSms()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val config = PreferencesUtil.instance.initialConfigData
        // The term is rendered from HTML and made scrollable. Without a config or a term, the view
        // keeps its layout text.
        config?.term?.let { term ->
            this.view!!.tvIntroContent.text = Html.fromHtml(term)
            this.view!!.tvIntroContent.movementMethod = ScrollingMovementMethod.getInstance()
        }
    }

    /**
     * Checking stops at the first failing field, so only one error dialog appears; the phone is
     * checked before the password.
     */
    private fun checkParam(): Boolean {
        if (!regexPhone(view!!.etPhone.text.toString())) {
            dialog(R.string.error_phone)
            return false
        }

        if (!regexPwd(view!!.etPassword.text.toString())) {
            dialog(R.string.error_pwd)
            return false
        }
        return true
    }

    private fun sendSms() {
        LoadingDialog.show(mContext)
        val api = AppClientManager.instance.service
        api.sendSms(
                SendSmsRequest(
                        mobile = view!!.etPhone.text.toString()
                )
        ).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                LoadingDialog.cancel()
                toast(R.string.error_network)
            }

            override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
            ) {
                LoadingDialog.cancel()
                // A screen left meanwhile stays where the user went.
                if (view == null) return
                Timber.e(Gson().toJson(response.body()))
                // Retrofit gives a null body for non-2xx HTTP responses, so in that case nothing
                // happens beyond closing the loading dialog.
                response.body()?.let { responseBody ->
                    if (responseBody.code == Constants.Network.STATUS_OK) {
                        goToStep2()
                    } else {
                        dialog(responseBody.message)
                    }
                }
            }
        })
    }

    /**
     * The fields are read at navigation time, so any edits made between tapping agree and the
     * response arriving are what step two receives.
     */
    private fun goToStep2() {
        val action = RegisterStep1FragmentDirections.actionNavRegisterStep1ToNavRegisterStep2(
                phone = view!!.etPhone.text.toString(),
                password = view!!.etPassword.text.toString()
        )
        findNavController().navigate(action)
    }
}
