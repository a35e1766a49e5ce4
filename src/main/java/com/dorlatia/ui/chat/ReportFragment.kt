/*
 * Lets the user pick one of four report categories and send a report about the member whose id
 * comes from the navigation arguments. The four category buttons call setSelectedType, which swaps
 * the selected and unselected backgrounds and stores the choice in reportType. The send button
 * reads that field when it builds the request. report shows a loading dialog and enqueues the
 * request asynchronously, and both callbacks close the dialog before showing a toast. When the
 * body's code equals the success status, the fragment navigates back.
 */
package com.dorlatia.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.navArgs
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.ReportRequest
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class ReportFragment : BaseFragment() {

    /**
     * Resolved lazily from the fragment arguments, so a missing memberId only fails when it is
     * first read, through ReportFragmentArgs.fromBundle.
     */
    private val args: ReportFragmentArgs by navArgs()

    override fun getToolBar(): Toolbar? {
        return requireView().findViewById(R.id.toolbar)
    }

    /**
     * The category sent with the report. It starts as TYPE_0 until a button changes it, so
     * pressing send straight away reports type 0.
     */
    private var reportType = Constants.Report.TYPE_0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached here because requireView only succeeds once onCreateView has
        // returned a view.
        setListeners()
    }

    private fun setListeners() {
        requireView().findViewById<Button>(R.id.btnReportType0).setOnClickListener {
            setSelectedType(Constants.Report.TYPE_0)
        }
        requireView().findViewById<Button>(R.id.btnReportType1).setOnClickListener {
            setSelectedType(Constants.Report.TYPE_1)
        }
        requireView().findViewById<Button>(R.id.btnReportType2).setOnClickListener {
            setSelectedType(Constants.Report.TYPE_2)
        }
        requireView().findViewById<Button>(R.id.btnReportType3).setOnClickListener {
            setSelectedType(Constants.Report.TYPE_3)
        }
        requireView().findViewById<Button>(R.id.btnSend).setOnClickListener {
            report()
        }
    }

    private fun setSelectedType(type: Int) {

        // Tapping the category that is already selected changes nothing.
        if (type == reportType)
            return

        // The old button is reset before the new one is marked. A type with no matching button
        // yields null, and that background step is skipped.
        val before = getButton(reportType)
        before?.setBackgroundResource(R.drawable.btn_rounded_report_unselected)

        val now = getButton(type)
        now?.setBackgroundResource(R.drawable.btn_rounded_report_selected)

        reportType = type
    }

    /**
     * Maps a category constant to its button. Any other value gives null.
     */
    private fun getButton(type: Int): Button? {
        return when (type) {
            Constants.Report.TYPE_0 -> {
                requireView().findViewById(R.id.btnReportType0)
            }
            Constants.Report.TYPE_1 -> {
                requireView().findViewById(R.id.btnReportType1)
            }
            Constants.Report.TYPE_2 -> {
                requireView().findViewById(R.id.btnReportType2)
            }
            Constants.Report.TYPE_3 -> {
                requireView().findViewById(R.id.btnReportType3)
            }
            else -> null
        }
    }

    private fun report() {
        LoadingDialog.show(mContext)
        AppClientManager.instance.service.report(ReportRequest(args.memberId, reportType))
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // Every response, successful or not, is logged at error level.
                    Timber.e("report:" + response.body())
                    LoadingDialog.cancel()
                    // Retrofit's body() is null when the HTTP status is not successful. In that
                    // case only the dialog closes and no message is shown.
                    val bean = response.body()
                    if (bean != null) {
                        toast(bean.message)
                        // Any other code shows the server message and keeps the user on this
                        // screen.
                        if (bean.code == Constants.Network.STATUS_OK) {
                            onBackPressed()
                        }
                    }
                }

                // On a network or conversion failure, the dialog closes and a generic network
                // error is shown.
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    LoadingDialog.cancel()
                    toast(R.string.error_network)
                }
            })
    }
}
