/*
 * Top-level helpers shared across screens: zip unpacking, phone and password format checks,
 * confirm dialogs with one or two buttons, and intents for settings, maps, the dialer and the
 * browser. There are also a connectivity check, emoji rendering in chat text and a timestamp
 * string. None of them holds state; the dialog and intent helpers need a Context that can show or
 * start them.
 */
package com.dorlatia.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.dorlatia.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipInputStream
import timber.log.Timber

/**
 * Unpacks path + zipName into path, keeping the archive's folders. path ends with a separator.
 */
fun unpackZip(path: String, zipName: String): Boolean {
    // Any IOException, from opening the archive to writing a file, is logged and returns false;
    // entries written before it stay on disk.
    return try {
        ZipInputStream(FileInputStream(path + zipName)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                // entry.name keeps the archive's folder path, so for example a/b.png becomes path
                // + a/b.png; parents are created for file entries that arrive before their folder
                // entry.
                val file = File(path, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    // copyTo reads only the current entry, because ZipInputStream reports end of
                    // stream at the entry's end until nextEntry is called.
                    FileOutputStream(file).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        true
    } catch (e: IOException) {
        Timber.e(e)
        false
    }
}

// Mobile number: 10 digits starting with 09
fun regexPhone(phone: String): Boolean = Regex("09\\d{8}").matches(phone)

// Password: 6 to 12 letters or digits
fun regexPwd(pwd: String): Boolean = Regex("[A-Za-z0-9]{6,12}").matches(pwd)

/**
 * isError adds the error title; the only button just closes the dialog.
 */
fun showDlgConfirm(context: Context, msg: String, isError: Boolean = false) {
    AlertDialog.Builder(context)
        .apply { if (isError) setTitle(R.string.dlg_error_title) }
        .setMessage(msg)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

/**
 * A message the user must confirm; listener runs on the only button.
 */
fun Context.showDlgOneBtn(msg: String, listener: DialogInterface.OnClickListener): AlertDialog =
    AlertDialog.Builder(this)
        .setMessage(msg)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, listener)
        .show()

/**
 * A question with confirm and cancel; listener runs only on confirm.
 */
fun showDlgTwoBtn(context: Context, msgRes: Int, listener: DialogInterface.OnClickListener) {
    AlertDialog.Builder(context)
        .setMessage(msgRes)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(R.string.dialog_cancel, null)
        .show()
}

/**
 * Opens the system's notification settings of this app.
 */
fun pushSetting(context: Context) {
    // NEW_TASK lets a non-activity context start the settings screen.
    context.startActivity(
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

fun alphaViewToHalf(views: List<View>) {
    // Only the look changes; the views keep their click behaviour.
    views.forEach { it.alpha = 0.5f }
}

fun Context.verifyAvailableNetwork(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Reports whether the active network is connected; with no active network it returns false.
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

/**
 * Shows msg with every emoji code of EmojiConstants drawn as its image.
 */
fun TextView.setMessage(msg: String) {
    val text = SpannableString(msg)
    EmojiConstants.emojiString.forEachIndexed { i, code ->
        var start = msg.indexOf(code)
        while (start >= 0) {
            // A new drawable is fetched for each occurrence, and the !! throws if a resource is
            // missing.
            val drawable = ContextCompat.getDrawable(context, EmojiConstants.emojiRes[i])!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // The spans go on a SpannableString made from msg, so the indexes found in msg line up
            // with the text.
            text.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), start, start + code.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = msg.indexOf(code, start + code.length)
        }
    }
    this.text = text
}

fun showMap(address: String?, context: Context) {
    // A null address searches with an empty query.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address ?: ""))))
}

fun dialPhoneNumber(tel: String?, context: Context) {
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${tel ?: ""}")))
}

fun openNewTabWindow(url: String?, context: Context) {
    // A null url returns without starting anything.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url ?: return)))
}

/**
 * Uses the device's current time and default time zone; the fixed US locale keeps the digits
 * ASCII.
 */
fun getCurrentTimeYMdHms(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
