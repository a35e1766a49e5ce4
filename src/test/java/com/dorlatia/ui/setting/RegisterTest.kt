/*
 * Robolectric tests of the three-step registration, run against the test backend in server. Step 1
 * takes a phone number and password and asks for an SMS code, step 2 checks the code and its
 * resend countdown, and step 3 takes the profile fields and a photo, after which registration logs
 * in. toStep3 walks the first two steps with the code the backend recorded in smsCodes. fillStep3
 * sets every field through its picker dialog and passes a generated PNG through the album or
 * camera and the uCrop screen. Graphics run natively so that the bitmap can be encoded and
 * cropped.
 */
package com.dorlatia.ui.setting

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import backend.BackendServer
import com.dorlatia.R
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegisterTest : SettingTestSupport() {
    private val phone = "0922000001"

    private fun toStep3() {
        toStep1()
        sendStep1(phone, "abc123")
        waitFor(R.id.nav_register_step2)
        // server.smsCodes holds the code sent to each phone number, so the test can type the right
        // one without a real SMS.
        sendCode(server.smsCodes[phone])
        waitFor(R.id.nav_register_step3)
    }

    /** Fills every field from its picker and takes a photo from the album or camera through the crop. */
    private fun fillStep3(camera: Boolean = false) {
        type(R.id.etNickname, "Zoe")
        type(R.id.etJob, "Nurse")
        listOf(R.id.ivArrowGender, R.id.ivArrowResidence, R.id.ivArrowEducation, R.id.ivArrowConstellation, R.id.ivArrowHeight)
            .forEach { click(it); pickItem(1) }
        // The date picker's month is zero-based, so updateDate(1995, 2, 5) is shown as 1995/03/05.
        click(R.id.ivArrowBirthday)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1995, 2, 5) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(100)
        assertEquals(listOf("Female", "New Taipei City", "Associate degree", "Taurus", "141", "1995/03/05"),
            listOf(R.id.etGender, R.id.etResidence, R.id.etEducation, R.id.etConstellation, R.id.etHeight, R.id.etBirthday).map { text(it) })
        click(R.id.btnChoosePhoto)
        // In the photo source list, index 0 is the album and index 1 the camera, as the branches
        // below show.
        pickItem(if (camera) 1 else 0)
        if (camera) {
            // Choosing the camera first asks for the CAMERA permission. The grant and the result
            // are fed in by hand because Robolectric shows no prompt.
            val ask = shadowOf(activity).lastRequestedPermission
            shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
            activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        // The intent taken here is also the one receiveResult uses to match the fragment's pending
        // request.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // For the camera, the fragment chose the output file through EXTRA_OUTPUT, so the image is
        // written there and the result carries no data. For the album, a file in the cache is
        // returned as the data URI.
        val image = if (camera) File(pick.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!) else File(activity.cacheDir, "picked.png")
        image.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, if (camera) null else Intent().setData(Uri.fromFile(image)))
        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        // UCropActivity is really run on the crop intent, and its result code and intent are then
        // handed back as if it had finished.
        val cropper = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get())
        shadowOf(activity).receiveResult(crop, cropper.resultCode, cropper.resultIntent)
        // The preview and the Base64 copy are loaded apart, each in its own time
        waitUntil("photo") { fragment<RegisterStep3Fragment>().imageBase64 != null && v<ImageView>(R.id.ivViewPhoto).drawable != null }
    }

    @Test
    fun step1ChecksPhoneAndPasswordThenSendsSmsAndShowsPhone() {
        toStep1()
        assertTrue(text(R.id.tvIntroContent).startsWith("Terms of use"))
        sendStep1("0812345678", "abc123")
        // A phone number of the wrong form and a too-short password are each refused with their
        // own dialog, read with no wait, so the check needs no server reply.
        assertEquals(activity.getString(R.string.error_phone), dialogMessage())
        sendStep1(phone, "ab")
        assertEquals(activity.getString(R.string.error_pwd), dialogMessage())
        sendStep1(phone, "abc123")
        waitFor(R.id.nav_register_step2)
        assertEquals(phone, text(R.id.tvPhone))
        assertNotNull(server.smsCodes[phone])
    }

    @Test
    fun step2WrongCodeStaysResendOnlyAfterCountdownRightCodeOpensStep3() {
        toStep1()
        sendStep1(phone, "abc123")
        waitFor(R.id.nav_register_step2)
        sendCode("0")
        waitUntil("wrong code") { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        assertEquals(R.id.nav_register_step2, destination)
        // After a wrong code the countdown is running and shows 00:5x, so the resend tap below
        // changes nothing and the last toast stays the same.
        assertTrue(text(R.id.btnResend).startsWith("Resend 00:5"))
        click(R.id.btnResend)
        settle(500)
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast())
        // Idling the main looper for 60 seconds runs out the countdown, so the button reads Resend
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("Resend", text(R.id.btnResend))
        click(R.id.btnResend)
        waitUntil("code resent") { ShadowToast.getTextOfLatestToast() == "The verification code has been sent" }
        assertTrue(text(R.id.btnResend).startsWith("Resend 00:5"))
        sendCode(server.smsCodes[phone])
        waitFor(R.id.nav_register_step3)
    }

    @Test
    fun step3RegistersWithPhotoThenLogsInToHome() {
        toStep3()
        fillStep3()
        click(R.id.btnSend)
        waitUntil("registered") { dialogMessage() == "Registration complete" }
        dialogOk()
        waitFor(R.id.nav_home)
        assertEquals(17, prefs.memberId)
    }

    @Test
    fun step1LeftBeforeTheSmsReplyStaysOnLogin() {
        toStep1()
        leaveBeforeReplies { sendStep1(phone, "abc123") }
        assertEquals(R.id.nav_login, destination)
    }

    @Test
    fun step3NamesAllEmptyFieldsInOneDialogAndFailingLoginGoesBack() {
        toStep3()
        click(R.id.btnSend)
        // All the empty required fields are named together in one message, in the form's order.
        assertEquals("Nickname, Gender, Residence, Education, Star sign, Height, Birthday, Job must be filled in.", dialogMessage())
        fillStep3(camera = true)
        click(R.id.btnSend)
        waitUntil("registered") { dialogMessage() == "Registration complete" }
        // The backend is replaced after the registration reply, so the login that follows the OK
        // tap fails and the app returns to step 2 without a session.
        server.stop()
        server = BackendServer.start()
        dialogOk()
        waitFor(R.id.nav_register_step2)
        assertFalse(prefs.isLogin)
    }
}
