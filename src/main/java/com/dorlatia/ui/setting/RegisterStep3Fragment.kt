/*
 * Collects the last page of a sign-up form and submits it, then logs in with the same credentials.
 * The phone and password come from the navigation arguments. Picker dialogs fill each field's
 * EditText and its matching id field. An optional cropped photo is kept as Base64 in
 * `imageBase64`. Pressing send runs `checkData` before `registerMember` is allowed to build the
 * request. When the server returns an OK code, `goNext` logs in and navigates home, or goes back
 * if the login fails.
 */
package com.dorlatia.ui.setting

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.RegisterRequest
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.showDlgConfirm
import com.dorlatia.utils.showDlgOneBtn
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.yalantis.ucrop.UCrop
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RegisterStep3Fragment : BaseFragment() {
    override fun getToolBar(): Toolbar = requireView().findViewById(R.id.toolbar)

    /**
     * These five ids stay null until the user picks a value. `checkData` treats null as a missing
     * field, and `registerMember` unwraps them with `!!`.
     */
    private var genderId: Int? = null
    private var residenceId: Int? = null
    private var educationId: Int? = null
    private var constellationId: Int? = null
    private var heightId: Int? = null

    /**
     * These default to empty and are overwritten only by non-null navigation arguments.
     * `registerMember` sends them, and `goNext` reuses them to log in after registration.
     */
    var phone: String = ""
    var password: String = ""
    /**
     * This holds null when no photo is chosen or after the photo is deleted. It decides whether
     * `dialogImage` offers the delete entry, and it is sent as an empty string when null.
     */
    var imageBase64: String? = null

    private val args: RegisterStep3FragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_step3, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        args.phone?.let { phone = it }
        args.password?.let { password = it }
        setListener()
    }

    private fun setListener() {

        // Registration only starts once every required field has passed the checks in `checkData`.
        requireView().findViewById<Button>(R.id.btnSend).setOnClickListener {
            if (checkData()) registerMember()
        }

        requireView().findViewById<ImageView>(R.id.ivArrowGender).setOnClickListener {
            // The dialog lists titles mapped from the activity's list. The callback's position
            // indexes back into that same list, so the shown text and the stored id always come
            // from one entry. For example, position 1 takes both from `genderList[1]`.
            mActivity.dialogItems(mActivity.genderList.map { it.title.toString() }) { _, position ->
                requireView().findViewById<EditText>(R.id.etGender).setText(mActivity.genderList[position].title)
                genderId = mActivity.genderList[position].gender_id
                Timber.e("genderId:" + genderId.toString())
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowResidence).setOnClickListener {
            mActivity.dialogItems(mActivity.residenceList.map { it.title.toString() }) { _, position ->
                requireView().findViewById<EditText>(R.id.etResidence).setText(mActivity.residenceList[position].title)
                residenceId = mActivity.residenceList[position].residence_id
                Timber.e("residenceId:" + residenceId.toString())
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowEducation).setOnClickListener {
            mActivity.dialogItems(mActivity.educationList.map { it.title.toString() }) { _, position ->
                requireView().findViewById<EditText>(R.id.etEducation).setText(mActivity.educationList[position].title)
                educationId = mActivity.educationList[position].education_id
                Timber.e("educationId:" + educationId.toString())
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowConstellation).setOnClickListener {
            mActivity.dialogItems(mActivity.constellationList.map { it.title.toString() }) { _, position ->
                requireView().findViewById<EditText>(R.id.etConstellation).setText(mActivity.constellationList[position].title)
                constellationId = mActivity.constellationList[position].constellation_id
                Timber.e("constellationId:" + constellationId.toString())
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowBirthday).setOnClickListener {
            dialogBirth()
        }
        requireView().findViewById<ImageView>(R.id.ivArrowHeight).setOnClickListener {
            // The height list holds plain numbers, so the displayed text and the stored value
            // match. Choosing 170 shows "170" and sends 170.
            mActivity.dialogItems(mActivity.heightList.map { it.toString() }) { _, position ->
                requireView().findViewById<EditText>(R.id.etHeight).setText(mActivity.heightList[position].toString())
                heightId = mActivity.heightList[position]
                Timber.e("heightId:" + heightId.toString())
            }
        }

        requireView().findViewById<Button>(R.id.btnChoosePhoto).setOnClickListener {
            dialogImage()
        }
    }

    private fun dialogBirth() {
        // The picker opens on January 1 of the year twenty years before the current year. The
        // month argument 0 is zero-based.
        val year = Calendar.getInstance()[Calendar.YEAR] - 20
        // The month comes back zero-based, so 1 is added. Month and day are zero-padded to two
        // digits, so y = Y, m = 2, d = 5 gives "Y/03/05".
        val dlg = DatePickerDialog(mContext, { _, y, m, d ->
            requireView().findViewById<EditText>(R.id.etBirthday).setText("$y/${
                if (m + 1 > 9) "" else "0"
            }${m + 1}/${
                if (d > 9) "" else "0"
            }$d")
        }, year, 0, 1)
        dlg.show()
    }

    //檢查資料
    private fun checkData(): Boolean {
        // This gathers the label of every missing field in form order. The about-me field is not
        // checked and may be sent empty.
        val emptyList = mutableListOf<String>()
        requireView().findViewById<EditText>(R.id.etNickname).apply {
            if (text.isNullOrBlank()) emptyList.add(getString(R.string.nickname))
        }
        if (genderId == null) emptyList.add(getString(R.string.gender))
        if (residenceId == null) emptyList.add(getString(R.string.residence))
        if (educationId == null) emptyList.add(getString(R.string.education))
        if (constellationId == null) emptyList.add(getString(R.string.constellation))
        if (heightId == null) emptyList.add(getString(R.string.height))
        requireView().findViewById<EditText>(R.id.etBirthday).apply {
            if (text.isNullOrBlank()) emptyList.add(getString(R.string.birthday))
        }
        requireView().findViewById<EditText>(R.id.etJob).apply {
            if (text.isNullOrBlank()) emptyList.add(getString(R.string.job))
        }

        // The list's `toString` gives "[a, b]". Removing the brackets leaves "a, b", which is
        // followed by the empty-field message. If nickname and job are both missing, the dialog
        // names both, comma-separated.
        if (emptyList.isNotEmpty()) {
            showDlgConfirm(mContext,
                "${emptyList.toString().replace("[", "").replace("]", "")} ${getString(R.string.error_empty)}", true
            )
            return false
        }
        return true
    }

    private fun dialogImage() {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(R.string.choose_one_photo)

        // The delete entry is appended only when a photo exists. Index 2 of the `when` below can
        // therefore only be chosen in that case.
        val items = if (imageBase64.isNullOrBlank()) {
            arrayOf(
                getString(R.string.go_album),
                getString(R.string.open_camera)
            )
        } else {
            arrayOf(
                getString(R.string.go_album),
                getString(R.string.open_camera),
                getString(R.string.delete_photo)
            )
        }

        builder.setItems(items) { _, index ->
            when (index) {
                0 -> {
                    pickFromGallery()
                }
                1 -> {
                    checkCameraPermission()
                }
                2 -> {
                    // Clearing both the Base64 and the preview keeps what is sent in line with
                    // what the form shows.
                    imageBase64 = null
                    Glide.with(mContext).clear(requireView().findViewById<ImageView>(R.id.ivViewPhoto))
                }
                else -> {
                }
            }
        }

        builder.setPositiveButton(R.string.dialog_cancel) { dialog, _ ->
            dialog.dismiss()
        }
        //顯示AlertDialog
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a successful crop result is handled here. Other request codes and cancelled results
        // go no further than `super`.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = intent?.let { UCrop.getOutput(it) }
            Timber.e("resultUri:$resultUri")

            // The preview loads straight from the uri, while the Base64 is produced separately
            // below. The preview can therefore appear before `imageBase64` is updated.
            resultUri?.let { uri ->
                Glide.with(mContext)
                    .load(uri)
                    .into(requireView().findViewById(R.id.ivViewPhoto))

                // Decode the cropped image off the main thread and keep it as Base64; the loading
                // dialog holds the form until it is ready.
                LoadingDialog.show(mContext)
                GlobalScope.launch {
                    val bitmap = Glide.with(mContext)
                        .asBitmap()
                        .load(uri)
                        .submit()
                        .get()

                    // This replaces any earlier photo's Base64. Until it runs, `imageBase64` still
                    // holds the previous value or null.
                    imageBase64 = bitmapToBase64(bitmap)
                    Timber.e("imageBase64:$imageBase64")
                    LoadingDialog.cancel()
                }
            }
        }
    }

    private fun registerMember() {
        // Both the response and the failure callbacks close this dialog.
        LoadingDialog.show(mContext)

        // The `!!` casts rely on `checkData()` having passed first, since the send button only
        // calls this after it returns true. No other caller exists here. An empty `image_1`
        // means no photo was chosen.
        AppClientManager.instance.service.registerMember(
            RegisterRequest(
                mobile = phone,
                password = password,
                nickname = requireView().findViewById<EditText>(R.id.etNickname).text.toString(),
                gender = genderId!!,
                birthday = requireView().findViewById<EditText>(R.id.etBirthday).text.toString(),
                job = requireView().findViewById<EditText>(R.id.etJob).text.toString(),
                height = heightId!!,
                residence = residenceId!!,
                education = educationId!!,
                constellation = constellationId!!,
                introduction = requireView().findViewById<EditText>(R.id.etAboutMe).text.toString(),
                image_1 = imageBase64 ?: ""
            )
        ).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(
                call: Call<BaseResponse>,
                response: Response<BaseResponse>
            ) {
                // The dialog is closed before the body is read, so it also closes when the body is
                // null. A null body shows nothing further and leaves the form as it is.
                LoadingDialog.cancel()
                Timber.e(Gson().toJson(response.body()))
                response.body()?.apply {
                    // Only the OK status moves on to login. Any other code shows the server's
                    // message as a toast, and the user stays on the form.
                    when (code) {
                        Constants.Network.STATUS_OK -> {
                            //註冊成功後，進行會員登入
                            message?.let {
                                // When the server sends a message, login waits until the user taps
                                // the dialog button. With no message, `goNext` runs immediately.
                                mContext.showDlgOneBtn(it) { _, _ ->
                                    goNext()
                                }
                            } ?: goNext()
                        }
                        else -> toast(message)
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                LoadingDialog.cancel()
                // A transport failure shows a generic network error. The entered data and photo
                // stay in the fields, so send can be pressed again.
                toast(R.string.error_network)
            }
        })
    }

    /**
     * This logs in with the phone and password just registered. On success it follows the action
     * to home; on failure it calls `onBackPressed`.
     */
    private fun goNext() {
        login(
            phone, password,
            success = {
                findNavController().navigate(R.id.action_nav_register_step3_to_nav_home)
            },
            onFailure = {
                onBackPressed()
            }
        )
    }

}
