/*
 * Drives the profile edit form: text fields, list and date pickers, the required-field check and
 * the three photo slots. Each test logs in, opens the form from the side menu and waits for the
 * nickname to fill. Saving then goes home and into the preview, so the saved data is what gets
 * read. Photo slots run without a real gallery or camera. The test writes a PNG where the picked
 * or captured picture is expected and passes the result to the fragment. It then builds the crop
 * activity the fragment started and passes that result back. Native graphics mode lets the bitmaps
 * encode and decode.
 */
package com.dorlatia.ui.profile

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModifyProfileFragmentTest : ProfileTestSupport() {
    private fun openModify(mobile: String = "0911000003", password: String = "pass0003", nickname: String = "Lucas") {
        loginAs(mobile, password)
        openSideMenu(Constants.Category.MODIFY)
        waitFor(R.id.nav_modify_profile)
        // The nickname matching is the sign that the form has loaded.
        waitUntil("form") { text(R.id.etNickname) == nickname }
    }

    private fun set(id: Int, value: String) = find<EditText>(id).setText(value)
    private fun tap(id: Int) = find<View>(id).performClick().also { settle(300) }
    /**
     * Clicks an item of the latest AlertDialog's list, with index 0 being the first choice.
     */
    private fun choose(index: Int) = (latestDialog() as AlertDialog).listView.performItemClick(null, index, 0L).also { settle(300) }

    private fun save() {
        tap(R.id.btnModify)
        // The toast text confirms the save before leaving for home and the preview.
        waitUntil("saved") { ShadowToast.getTextOfLatestToast() == "Your profile has been updated" }
        activity.onBackPressed()
        waitFor(R.id.nav_home)
        openSideMenu(Constants.Category.PREVIEW)
        waitFor(R.id.nav_preview_profile)
        waitUntil("preview") { text(R.id.tvNickname).isNotEmpty() }
    }

    @Test
    fun saveUpdatesMemberAndPreviewShowsIt() {
        openModify()
        set(R.id.etNickname, "Lucky")
        tap(R.id.ivArrowResidence)
        // Choice 1 of the residence list must show up in the preview as the saved residence.
        choose(1)
        save()
        assertEquals(listOf("Lucky", "New Taipei City"), listOf(text(R.id.tvNickname), text(R.id.etResidence)))
    }

    @Test
    fun vipFieldsAreDimmedWithoutPickers() {
        openModify("0911000001", "pass0001", "Ethan")
        // For this VIP member, gender is dimmed to half opacity, the birthday arrow is hidden and
        // the VIP label shows.
        assertEquals(0.5f, find<View>(R.id.etGender).alpha)
        assertEquals(View.GONE, find<View>(R.id.ivArrowBirthday).visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.tvLevelVIP).visibility)
    }

    @Test
    fun pickersFillTheirFields() {
        openModify()
        // Each arrow opens a list dialog and the index picks an item; height index 30 must read as
        // 170.
        listOf(R.id.ivArrowGender to 1, R.id.ivArrowEducation to 0, R.id.ivArrowConstellation to 2, R.id.ivArrowHeight to 30)
            .forEach { (arrow, index) -> tap(arrow); choose(index) }
        // DatePickerDialog months are zero-based, so month 8 in updateDate shows as 09 in the
        // field.
        tap(R.id.ivArrowBirthday)
        (latestDialog() as DatePickerDialog).apply { updateDate(1992, 8, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(300)
        assertEquals(listOf("Female", "High school", "Gemini", "170", "1992/09/05"),
            listOf(R.id.etGender, R.id.etEducation, R.id.etConstellation, R.id.etHeight, R.id.etBirthday).map(::text))
    }

    @Test
    fun emptyRequiredFieldsAreNamedInOneDialog() {
        openModify()
        listOf(R.id.etNickname, R.id.etBirthday, R.id.etJob).forEach { set(it, "") }
        tap(R.id.btnModify)
        // All empty required fields are named in one message, in this order.
        assertEquals("Nickname, Birthday, Job must be filled in.", dialogMessage())
    }

    /** Writes a picture to [file] and hands it through the crop to the fragment, as the slot's result. */
    private fun crop(fragment: ModifyProfileFragment, requestCode: Int, file: File, pick: Intent?) {
        // The parent directory may not exist yet, so it is created before writing.
        file.parentFile!!.mkdirs()
        // Writes a 40 by 30 PNG so the crop has a real image to read.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Passes the slot's album or camera result; the fragment responds by starting the crop
        // activity, read back as the next started activity.
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, pick)
        val crop = Robolectric.buildActivity(UCropActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The crop must finish with RESULT_OK once set up, and its result intent goes to the
        // fragment as a REQUEST_CROP result.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        fragment.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, shadowOf(crop).resultIntent)
    }

    @Test
    fun photoSlotsTakeAlbumAndCameraThroughCropAndDelete() {
        openModify()
        val fragment = fragment<ModifyProfileFragment>()
        // Choice 0 on slot 2 must start ACTION_PICK, whose result is then passed as request 1001
        // with the picked file's Uri.
        tap(R.id.cvPhoto2)
        choose(0)
        val picked = File(activity.cacheDir, "picked.png")
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivity.action)
        crop(fragment, 1001, picked, Intent().setData(Uri.fromFile(picked)))
        waitUntil("slot 2") { fragment.imageBase2.isNotEmpty() }
        // Camera permission is granted first, so choice 1 on slot 3 starts the camera with an
        // EXTRA_OUTPUT Uri; the test writes the picture to that file.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        tap(R.id.cvPhoto3)
        choose(1)
        val shot = shadowOf(activity).nextStartedActivity.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera result carries no intent, since the picture is already at the output Uri.
        crop(fragment, 1002, File(shot.path!!), null)
        waitUntil("slot 3") { fragment.imageBase3.isNotEmpty() }
        // Choice 2 on slot 1 deletes it, so only slots 2 and 3 are stored after saving, each under
        // member 3 with v=1.
        tap(R.id.cvPhoto1)
        choose(2)
        save()
        assertEquals(listOf("3/2.png?v=1", "3/3.png?v=1"), PreferencesUtil.instance.myData!!.photos.map { it.substringAfter("/photo/") })
    }
}
