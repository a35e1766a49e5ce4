/*
 * Shows the splash screen and moves on only after two things both hold: a one-second timer has
 * finished and the app's initial data is ready. Data readiness comes either straight from the
 * Firebase check or after fetching the initial config, storing it, and downloading and unpacking
 * an icon zip. Each path sets its own flag and then calls goToNextPage, so whichever finishes last
 * triggers navigation. Saved login state then picks login or a token login followed by home.
 */
package com.dorlatia.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController

import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.BaseRequest
import com.dorlatia.network.request.LoginWithTokenRequest
import com.dorlatia.network.response.InitialConfigResponse
import com.dorlatia.network.response.LoginResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.firebase.FirebaseHelper
import com.dorlatia.utils.unpackZip
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.gson.Gson

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

class SplashFragment : BaseFragment() {
    /**
     * Set true once the initial data (and icon pack, when fetched) is ready; read only by
     * goToNextPage.
     */
    var isLoaded: Boolean = false
    /**
     * Set true when the one-second splash timer finishes; read only by goToNextPage.
     */
    var isCountDown: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The timer starts before the data check, so both run at once and the splash lasts at
        // least one second.
        setupCountDown()

        // The first callback treats the data as ready at once; the second passes a Long time that
        // init stores once the config is fetched.
        FirebaseHelper.instance.checkAppInitialData({
            isLoaded = true
            goToNextPage()
        }, {
            init(it)
        })
    }

    override fun getToolBar(): Toolbar? {
        return null
    }

    private fun setupCountDown() {
        // A single one-second interval, so onTick has nothing to do and only onFinish matters.
        object : CountDownTimer(1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                isCountDown = true
                goToNextPage()
            }
        }.start()
    }

    private fun init(time: Long) {
        AppClientManager.instance.service.initialConfig(BaseRequest())
            .enqueue(object : Callback<InitialConfigResponse> {
                override fun onResponse(call: Call<InitialConfigResponse>, response: Response<InitialConfigResponse>) {
                    Log.e("initialConfig", response.body().toString())
                    response.body()?.let {
                        // A non-OK code or a null body goes to errorNetwork and leaves isLoaded
                        // false, so the splash does not advance.
                        if (it.code != Constants.Network.STATUS_OK) errorNetwork()
                        else it.data?.let { data ->
                            PreferencesUtil.instance.initialConfigData = data
                            // The time from the Firebase check is saved together with the config
                            // it belongs to.
                            PreferencesUtil.instance.initUpdateTime = time
                            mActivity.setupInitialDlgItems()
                            // isLoaded is set only after the icon pack is downloaded and unpacked,
                            // not when the config arrives.
                            downloadZip(data.icon_resource_pack)
                        }
                    } ?: kotlin.run {
                        errorNetwork()
                    }
                }

                override fun onFailure(call: Call<InitialConfigResponse>, t: Throwable) {
                    errorNetwork()
                }
            })
    }

    private fun goToNextPage() {
        // Example: if data is ready at 300 ms, this call fails the check, and the timer's call at
        // 1000 ms passes it.
        Timber.e("isCountDown:$isCountDown, isLoaded:$isLoaded")
        // Moves on only once the splash delay has passed and the initial data is ready
        if (mActivity.isAppClosing.not() && isCountDown && isLoaded) {
            if (PreferencesUtil.instance.isLogin) loginWithToken()
            else goToLogin()
        }
    }

    private fun loginWithToken() {
        // Sends the stored read time for each of five categories along with the token login.
        AppClientManager.instance.service.loginWithToken(
            body = LoginWithTokenRequest(
                PreferencesUtil.instance.getReadTime(Constants.Category.FRIENDSHIP),
                PreferencesUtil.instance.getReadTime(Constants.Category.ACTIVITY),
                PreferencesUtil.instance.getReadTime(Constants.Category.SHARE),
                PreferencesUtil.instance.getReadTime(Constants.Category.PROJECT),
                PreferencesUtil.instance.getReadTime(Constants.Category.RECOMMEND)
            )
        ).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                LoadingDialog.cancel()
                Timber.e(response.body().toString())
                response.body()?.let {
                    // Login data is replaced only on code 1000, yet any reply opens home, as a
                    // failure does, leaving stored data as it was otherwise.
                    if (it.code == Constants.Network.STATUS_OK) {
                        it.data?.let { data ->
                            Timber.e("data:${Gson().toJson(data)}")
                            PreferencesUtil.instance.loginData = data
                        }
                    }
                    goToHome()
                } ?: goToHome()
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                goToHome()
            }
        })
    }

    private fun goToLogin() {
        // Posting to the view defers navigation to its message queue; if the view is already gone,
        // nothing navigates.
        view?.post { findNavController().navigate(R.id.action_nav_splash_to_nav_login) }
    }

    private fun goToHome() {
        view?.post { findNavController().navigate(R.id.action_nav_splash_to_nav_home) }
    }

    private fun downloadZip(url: String?) {
        // Any old icon.zip is deleted first so the download writes a new file under the same name.
        val file = File(mContext.getExternalFilesDir(""), "icon.zip")
        if (file.exists()) {
            file.delete()
        }

        PRDownloader.download(url, file.parent, file.name)
            .build()
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    Timber.e("onDownloadComplete")
                    // Unpacking runs in a coroutine, and isLoaded is set on the main thread only after
                    // it returns, as the countdown's flag is.
                    GlobalScope.launch {
                        // The directory is passed with a trailing separator, and the file name is
                        // passed separately.
                        unpackZip("${file.parent}${File.separator}", file.name)
                        mActivity.runOnUiThread {
                            isLoaded = true
                            goToNextPage()
                        }
                    }
                }

                override fun onError(error: com.downloader.Error?) {
                    // On a download error isLoaded stays false, so errorNetwork is the only way
                    // out of the splash on this path.
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show()
                    errorNetwork()
                }
            })
    }
}
