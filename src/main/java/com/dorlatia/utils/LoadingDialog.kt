package com.dorlatia.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import com.dorlatia.R

/**
 * One shared progress dialog. cancel() may be called when nothing shows and from any thread; the
 * dismiss runs on the main looper and only closes the dialog showing at the time of the call.
 */
object LoadingDialog {
    private var dialog: Dialog? = null

    fun show(context: Context) {
        dialog?.dismiss()
        dialog = Dialog(context).apply {
            setContentView(R.layout.dialog_loading)
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun cancel() {
        val shown = dialog ?: return
        dialog = null
        Handler(Looper.getMainLooper()).post {
            if (shown.isShowing) shown.dismiss()
        }
    }
}
