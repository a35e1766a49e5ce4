/*
 * Shows the password-recovery web page. Once the view exists, it loads the forgot URL from the
 * stored initial config into a WebView with JavaScript turned on. With no stored config, nothing
 * loads and the WebView stays blank. The toolbar's back icon comes from BaseFragment.
 */
package com.dorlatia.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.utils.PreferencesUtil

/**
 * Shows the forgot-password page named by the initial config.
 */
class ForgotPasswordFragment : BaseFragment() {
    override fun getToolBar(): Toolbar = requireView().findViewById(R.id.toolbar)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PreferencesUtil.instance.initialConfigData?.let { config ->
            view.findViewById<WebView>(R.id.wvForgot).apply {
                settings.javaScriptEnabled = true
                // Links open inside this page rather than in a browser
                webViewClient = WebViewClient()
                // config.forgot is loaded as given; links and redirects stay in this WebView
                // through the client set above.
                loadUrl(config.forgot)
            }
        }
    }
}
