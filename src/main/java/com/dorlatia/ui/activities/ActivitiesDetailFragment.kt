/*
 * Shows the details of one activity from the navigation arguments menuData and activityData:
 * toolbar title, title, time, image, an optional short description, HTML content in a WebView, and
 * an action button. onViewCreated fills the plain views first, then calls setupButton and
 * setupWebViewContent. The button's action follows has_button: open a link in a browser tab, send
 * a sign-up request, or message the activity's service account and move to chat if that succeeds.
 * Both network calls show LoadingDialog before the request is queued and cancel it in both the
 * success and failure callbacks. Links tapped inside the WebView are sent to the dialer, a new
 * tab, or the email app depending on their scheme.
 */
package com.dorlatia.ui.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.util.Linkify
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.SendMessageRequest
import com.dorlatia.network.request.SignUpRequest
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.openNewTabWindow
import com.bumptech.glide.Glide

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class ActivitiesDetailFragment : BaseFragment() {
    /**
     * Read lazily from the fragment's arguments, so the navigation action that opens this screen
     * must supply both menuData and activityData.
     */
    private val args: ActivitiesDetailFragmentArgs by navArgs()

    private var outMetrics: DisplayMetrics? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_activities_detail, container, false)
    }

    override fun getToolBar(): Toolbar {
        // Uses requireView, so this works only after onCreateView has returned the layout.
        return requireView().findViewById(R.id.toolbar)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvToolbarTitle = requireView().findViewById<TextView>(R.id.tvToolbarTitle)
        // The toolbar shows the menu's title, while tvTitle below shows the activity's own title.
        tvToolbarTitle.text = args.menuData.title

        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = args.activityData.title

        val tvTime = requireView().findViewById<TextView>(R.id.tvTime)
        tvTime.text = args.activityData.event_time

        Glide.with(mContext)
            .load(args.activityData.image)
            .into(requireView().findViewById<ImageView>(R.id.ivPhoto))

        val shortDescription = args.activityData.short_description
        // The description view keeps the visibility set in the layout unless the text is non-null
        // and not blank; text made only of spaces counts as blank, so it leaves the view
        // unchanged.
        shortDescription?.let {
            if (it.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.tvDescription).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvDescription).text = it
            }
        }

        setupButton()
        setupWebViewContent()
    }

    private fun setupButton() {
        args.activityData?.let { activityData ->
            val hasButton = activityData.has_button
            // Only these three values show the button. For any other value, the listener below is
            // still attached, but none of its branches match, so a tap does nothing.
            if ((hasButton == Constants.ActivitiesButtonType.BROWSER)
                || (hasButton == Constants.ActivitiesButtonType.SIGN_UP)
                || (hasButton == Constants.ActivitiesButtonType.CHAT)
            ) {
                requireView().findViewById<Button>(R.id.btnNext).text = activityData.button_name
                requireView().findViewById<Button>(R.id.btnNext).visibility = View.VISIBLE
            }

            requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
                if (hasButton == Constants.ActivitiesButtonType.BROWSER) {
                    openNewTabWindow(args.activityData.open_link, mContext)
                } else if (hasButton == Constants.ActivitiesButtonType.SIGN_UP) {
                    signUp()
                } else if (hasButton == Constants.ActivitiesButtonType.CHAT) {
                    // When the stored member id equals the service id, the user would be messaging
                    // their own account, so only a toast is shown and no request is sent.
                    if (PreferencesUtil.instance.memberId == args.activityData.service_id) {
                        toast(R.string.talking_myself)
                    } else {
                        sendMsgToCustomerService()
                    }
                }
            }
        }
    }

    private fun setupWebViewContent() {
        val webView = requireView().findViewById<WebView>(R.id.wvActivity)
        webView.apply {
            // Pinch zoom works without on-screen zoom buttons. The wide viewport together with
            // overview mode starts wide pages zoomed out to fit the screen width.
            settings.apply {
                builtInZoomControls = true;
                displayZoomControls = false;
                setSupportZoom(true)
                useWideViewPort = true
                javaScriptEnabled = true

                loadWithOverviewMode = true
            }
            webViewClient = object: WebViewClient() {
                // Every branch returns true, so the WebView never follows a link by itself. The
                // startsWith("http") test also matches "https" links, and any other scheme is
                // loaded into the same WebView by the final branch.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    Timber.e("shouldOverrideUrlLoading:$url")
                    if (url.startsWith("tel:")) {
                        // Will switch to dialer
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        startActivity(intent)
                    } else if (url.startsWith("http")) {
                        // Start new tab to open
                        openNewTabWindow(url, mContext)
                    } else if (url.startsWith("mailto:")) {
                        // Will switch to email application
                        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                        startActivity(emailIntent)
                    } else {
                        view.loadUrl(url)
                    }
                    return true
                }
            }
            setBackgroundColor(Color.TRANSPARENT)
        }

        val spannable = SpannableString(
            Html.fromHtml(args.activityData.content)
        )
        Linkify.addLinks(spannable,Linkify.WEB_URLS.or(Linkify.EMAIL_ADDRESSES).or(Linkify.PHONE_NUMBERS).or(Linkify.MAP_ADDRESSES))
        Html.toHtml(spannable)

        // With a null base URL, relative links in the content have no page origin to resolve
        // against.
        webView.loadDataWithBaseURL(null, args.activityData.content, "text/html", "UTF-8", null)
    }

    private fun getDisplayWidth(): Int {
        outMetrics = DisplayMetrics()
        mActivity.windowManager.defaultDisplay.getMetrics(outMetrics);
        val dpWidth = outMetrics!!.widthPixels / outMetrics!!.density;
        val widthPx = Math.floor(dpWidth.toDouble())

        return widthPx.toInt()
    }

    private fun signUp() {
        LoadingDialog.show(mContext)
        // project_id and category are both sent as strings.
        AppClientManager.instance.service.signUp(SignUpRequest(project_id = args.activityData.project_id.toString(), para = args.menuData.category.toString()))
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    Timber.e("signUp:${response.body()}")
                    LoadingDialog.cancel()
                    // Retrofit gives a null body for unsuccessful HTTP responses, so in that case
                    // the dialog is closed without any toast.
                    response.body()?.let {
                        toast(it.message)
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    LoadingDialog.cancel()
                    toast(R.string.error_network)
                }
            })
    }

    private fun sendMsgToCustomerService() {
        LoadingDialog.show(mContext)
        AppClientManager.instance.service.sendMessage(
            SendMessageRequest(
                member_id = args.activityData.service_id,
                message = getString(R.string.interested_for_1) + " \"${args.activityData.title}\" " + getString(R.string.interested_for_2) + (args.activityData.short_description ?: ""),
            )
        )
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    Timber.e("sendMsgToCustomerService:${response.body()}")
                    LoadingDialog.cancel()
                    response.body()?.let { res ->
                        toast(res.message)
                        // If code is null, the toast still shows but the screen does not move to
                        // chat.
                        res.code?.let {
                            // A screen left meanwhile stays where the user went.
                            if (it == Constants.Network.STATUS_OK && view != null) {
                                // The chat destination receives null as its first argument and the
                                // service id as its second.
                                findNavController().navigate(
                                    ActivitiesDetailFragmentDirections.actionNavActivitiesDetailToNavChat(
                                        null,
                                        args.activityData.service_id
                                    )
                                )
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    LoadingDialog.cancel()
                    // A transport failure shows the generic network error message instead of a
                    // message from the server.
                    toast(R.string.error_network)
                }
            })

    }
}
