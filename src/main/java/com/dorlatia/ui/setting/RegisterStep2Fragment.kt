/*
 * Runs the second registration step. It shows the phone passed from step one, starts a 60-second
 * resend countdown, and lets the user submit the SMS code. Verification sends the phone and code
 * to the server, and a STATUS_OK reply moves to step three with the phone and password taken from
 * the arguments. Resend is ignored while isCountDown is true, and a STATUS_OK resend restarts the
 * countdown. Both requests show a loading dialog, toast the server message, and toast a network
 * error on failure.
 */
package com.dorlatia.ui.setting

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.SendSmsRequest
import com.dorlatia.network.request.VerifySmsRequest
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_register_step2.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class RegisterStep2Fragment : BaseFragment() {
    override fun getToolBar(): Toolbar? {
        return view!!.toolbar
    }

    /**
     * The timer is created on the first countDown and reused afterwards, so only one timer ticks
     * at a time.
     */
    private var countDownTimer: CountDownTimer? = null
    private val args: RegisterStep2FragmentArgs by navArgs()
    /**
     * This flag is true from countDown until the timer's onFinish, and it gates the resend button.
     */
    private var isCountDown = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_step2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null phone argument leaves tvPhone as laid out. Both requests later send tvPhone's
        // text as the mobile number.
        args.phone?.let {
            view!!.tvPhone.text = it
        }
        countDown()
        setListener()
    }

    private fun setListener() {
        view!!.btnNext.setOnClickListener {
            // A blank code, whether empty or whitespace only, is ignored without any feedback.
            if (!view!!.etVerificationCode.text.isBlank()) {
                verifySms()
            }
        }

        view!!.btnResend.setOnClickListener {
            if (!isCountDown) {
                resendSms()
            }
        }
    }

    private fun resendSms() {
        LoadingDialog.show(mContext)
        val api = AppClientManager.instance.service
        api.sendSms(
                SendSmsRequest(
                        mobile = view!!.tvPhone.text.toString()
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
                Timber.e(Gson().toJson(response.body()))
                response.body()?.let { responseBody ->
                    toast(responseBody.message)
                    // The countdown restarts only after the server confirms a resend, so a
                    // rejected resend leaves the button usable at once.
                    if (responseBody.code == Constants.Network.STATUS_OK) {
                        countDown()
                    }
                }
            }
        })
    }

    private fun countDown() {
        isCountDown = true
        // Calling cancel and then start restarts the existing timer from the full 60 seconds
        // instead of stacking a second one.
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer?.start()
        } else {
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // For example, 59500 ms left gives 59 whole seconds, so minute 00 and second
                    // 59 are shown as 00:59. Integer division drops the partial second.
                    val minute = (millisUntilFinished / 1000 / 60).toString().padStart(2, '0')
                    val second = (millisUntilFinished / 1000 % 60).toString().padStart(2, '0')
                    val time = "$minute:$second"
                    // The view?. call skips the update once the fragment has no view.
                    view?.btnResend?.text = "${getString(R.string.resend)} $time"
                }

                override fun onFinish() {
                    view?.btnResend?.text = getString(R.string.resend)
                    isCountDown = false
                }
            }.start()
        }
    }

    private fun verifySms() {
        LoadingDialog.show(mContext)
        val api = AppClientManager.instance.service
        api.verifySms(
                VerifySmsRequest(
                        mobile = view!!.tvPhone.text.toString(),
                        verify_code = view!!.etVerificationCode.text.toString()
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
                Timber.e(Gson().toJson(response.body()))
                response.body()?.let { responseBody ->
                    toast(responseBody.message)
                    if (responseBody.code == Constants.Network.STATUS_OK) {
                        goToStep3()
                    }
                }
            }
        })
    }

    /**
     * Uses the original navigation arguments rather than tvPhone's text, so step three gets
     * exactly what step one sent.
     */
    private fun goToStep3() {
        val action = RegisterStep2FragmentDirections.actionNavRegisterStep2ToNavRegisterStep3(
                phone = args.phone,
                password = args.password
        )
        findNavController().navigate(action)
    }
}
