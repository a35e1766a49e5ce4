/*
 * Helpers shared by the setting tests. Each view lookup goes through the fragment now shown rather
 * than the activity, and the dialog helpers act on the newest dialog Robolectric recorded. The
 * register helpers run in order: toStep1 starts the app on login and opens step 1, sendStep1 fills
 * and submits that step, and sendCode fills and submits step 2.
 */
package com.dorlatia.ui.setting

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dorlatia.AppTestSupport
import com.dorlatia.R
import com.dorlatia.utils.PreferencesUtil
import org.robolectric.shadows.ShadowDialog

/** Taps and reads on the current screen, and the register walk up to a step. */
abstract class SettingTestSupport : AppTestSupport() {
    val prefs get() = PreferencesUtil.instance

    fun <T : View> v(id: Int): T = fragment<Fragment>().requireView().findViewById(id)
    fun click(id: Int) = v<View>(id).performClick()
    fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun text(id: Int) = v<TextView>(id).text.toString()

    fun dialogOk() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** Picks item [index] of the latest list dialog. */
    fun pickItem(index: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())

    fun toStep1() {
        launch()
        waitFor(R.id.nav_login)
        click(R.id.btnRegister)
        waitFor(R.id.nav_register_step1)
    }

    fun sendStep1(phone: String, password: String) {
        type(R.id.etPhone, phone)
        type(R.id.etPassword, password)
        click(R.id.btnAgree)
    }

    fun sendCode(code: String?) {
        // A null code, as when smsCodes has no entry for the phone number, is typed as an empty
        // field.
        type(R.id.etVerificationCode, code ?: "")
        click(R.id.btnNext)
    }
}
