/*
 * Lets the member review and edit their profile, then send it back to the server. previewMyData
 * fills the form from the server, along with the selected ids and the stored photo URLs. The
 * picker dialogs and the photo dialog then change that shared state. Photo edits travel as paired
 * fields per slot: a new crop from onActivityResult sets imageBaseN and clears isDeleteImageN, and
 * deleting a stored photo sets the flag instead. clickNumber carries the tapped slot from
 * dialogImage into onActivityResult. checkData must pass before updateMember sends, because
 * updateMember force-unwraps the ids.
 */
package com.dorlatia.ui.profile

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
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.navigation.fragment.navArgs
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.UpdateMemberRequest
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.network.response.PreviewMydataResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.alphaViewToHalf
import com.dorlatia.utils.showDlgConfirm
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.yalantis.ucrop.UCrop
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.util.Calendar

class ModifyProfileFragment : BaseFragment() {
    override fun getToolBar(): Toolbar = requireView().findViewById(R.id.toolbar)
    private val args: ModifyProfileFragmentArgs by navArgs()
    /**
     * Each holds the server URL of the stored photo for one slot, filled by previewMyData; blank
     * means the slot has no stored photo, and the delete option clears it.
     */
    private var imageUrl1 = ""
    private var imageUrl2 = ""
    private var imageUrl3 = ""
    /**
     * These stay null until previewMyData or a picker sets them; checkData reports any null id,
     * and that is what keeps the !! in updateMember from throwing.
     */
    var genderId: Int? = null
    var residenceId: Int? = null
    var educationId: Int? = null
    var constellationId: Int? = null
    var heightId: Int? = null
    /**
     * Slot of the most recently tapped photo card (1 to 3); the delete branch and onActivityResult
     * both read it to decide which slot to change.
     */
    var clickNumber = 0
    /**
     * Each holds the bitmapToBase64 string of a newly cropped photo for one slot; empty means no
     * new upload for that slot, and the value is sent as image_N.
     */
    var imageBase1 = ""
    var imageBase2 = ""
    var imageBase3 = ""
    /**
     * True only after a stored server photo was deleted and no new crop has been made for that
     * slot since; a finished crop resets it to false.
     */
    var isDeleteImage1 = false
    var isDeleteImage2 = false
    var isDeleteImage3 = false
    private val PHOTO_1 = 1
    private val PHOTO_2 = 2
    private val PHOTO_3 = 3

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_modify_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title argument is optional; when it is null the toolbar keeps the title from the
        // layout.
        args.title?.let { requireView().findViewById<TextView>(R.id.tvToolbarTitle).text = it }
        // Listeners are attached right after the load request is queued, not after it returns, so
        // pickers work while the data is still loading.
        previewMyData()
        setListener()
    }

    private fun setListener() {
        requireView().findViewById<Button>(R.id.btnModify).setOnClickListener {
            // Sending only after validation guarantees that every id force-unwrapped in
            // updateMember is non-null.
            if (checkData()) {
                updateMember()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowGender).setOnClickListener {
            // The dialog shows titles, and the picked index points back into the same list, so the
            // field shows the title while the id is kept separately for the request.
            val menuList = mActivity.genderList
            val list = menuList.map { it.title.toString() }
            mActivity.dialogItems(list){ _, which ->
                requireView().findViewById<EditText>(R.id.etGender).setText(menuList[which].title)
                genderId = menuList[which].gender_id
                Timber.e("genderId:${genderId}")
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowResidence).setOnClickListener {
            val menuList = mActivity.residenceList
            val list = menuList.map { it.title.toString() }
            mActivity.dialogItems(list){ _, which ->
                requireView().findViewById<EditText>(R.id.etResidence).setText(menuList[which].title)
                residenceId = menuList[which].residence_id
                Timber.e("residenceId:${residenceId}")
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowEducation).setOnClickListener {
            val menuList = mActivity.educationList
            val list = menuList.map { it.title.toString() }
            mActivity.dialogItems(list){ _, which ->
                requireView().findViewById<EditText>(R.id.etEducation).setText(menuList[which].title)
                educationId = menuList[which].education_id
                Timber.e("educationId:${educationId}")
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowConstellation).setOnClickListener {
            val menuList = mActivity.constellationList
            val list = menuList.map { it.title.toString() }
            mActivity.dialogItems(list){ _, which ->
                requireView().findViewById<EditText>(R.id.etConstellation).setText(menuList[which].title)
                constellationId = menuList[which].constellation_id
                Timber.e("constellationId:${constellationId}")
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrowBirthday).setOnClickListener {
            dialogBirth()
        }
        requireView().findViewById<ImageView>(R.id.ivArrowHeight).setOnClickListener {
            // Height entries are plain numbers that serve as both label and id; picking 170 shows
            // "170" and stores heightId = 170.
            val menuList = mActivity.heightList
            val list = menuList.map { it.toString() }
            mActivity.dialogItems(list){ _, which ->
                requireView().findViewById<EditText>(R.id.etHeight).setText(menuList[which].toString())
                heightId = menuList[which]
                Timber.e("heightId:${heightId}")
            }
        }
        requireView().findViewById<CardView>(R.id.cvPhoto1).setOnClickListener { dialogImage(PHOTO_1) }
        requireView().findViewById<CardView>(R.id.cvPhoto2).setOnClickListener { dialogImage(PHOTO_2) }
        requireView().findViewById<CardView>(R.id.cvPhoto3).setOnClickListener { dialogImage(PHOTO_3) }
    }

    private fun dialogBirth() {
        val c = Calendar.getInstance()
        // The picker opens on January 1 of the year twenty years before the current year; the 0
        // and 1 below are the zero-based month and the day.
        val year = c[Calendar.YEAR] - 20

        val datePickerDialog = DatePickerDialog(mContext, { _, pickedYear, monthOfYear, dayOfMonth ->
            val monthPad = if (monthOfYear > 8) "" else "0"//月份+1因为 1月的时候 是0
            val dayPad = if (dayOfMonth > 9) "" else "0"
            // Builds year/MM/dd with two-digit month and day; monthOfYear 2 and dayOfMonth 5
            // become "/03/05", while monthOfYear 9 and day 12 become "/10/12".
            requireView().findViewById<EditText>(R.id.etBirthday).setText("${pickedYear}" + "/" + monthPad + (monthOfYear+1) + "/" + dayPad + dayOfMonth)
        }, year, 0, 1)
        datePickerDialog.show()
    }


    private fun previewMyData() {
        LoadingDialog.show(mContext)
        // The request runs asynchronously; the loading dialog stays up until one of the two
        // callbacks closes it.
        AppClientManager.instance.service.previewMyData().enqueue(object : Callback<PreviewMydataResponse> {
            override fun onResponse(
                call: Call<PreviewMydataResponse>,
                response: Response<PreviewMydataResponse>
            ) {
                Timber.e("previewMyData:" + response.body())
                LoadingDialog.cancel()
                // A screen left meanwhile loads again when it shows.
                if (view == null) return
                // A null body, a non-1000 code or null data leaves the form empty, and the loading
                // dialog is already closed.
                val body = response.body() ?: return
                if (body.code != Constants.Network.STATUS_OK) return
                val data = body.data ?: return
                // The level is read from PreferencesUtil only after myData has been stored there.
                PreferencesUtil.instance.myData = data
                // A level other than these three shows no badge and leaves every field editable.
                when (PreferencesUtil.instance.level) {
                    Constants.Level.NEW -> {
                        requireView().findViewById<TextView>(R.id.tvLevelNew).visibility = View.VISIBLE
                    }
                    Constants.Level.VIP -> {
                        requireView().findViewById<TextView>(R.id.tvLevelVIP).visibility = View.VISIBLE
                        setVIPServiceViews()
                    }
                    Constants.Level.SERVICE -> {
                        requireView().findViewById<TextView>(R.id.tvLevelService).visibility = View.VISIBLE
                        setVIPServiceViews()
                    }
                }
                requireView().findViewById<EditText>(R.id.etNickname).setText(data.nickname)
                requireView().findViewById<EditText>(R.id.etFirstName).setText(data.first)
                requireView().findViewById<EditText>(R.id.etLastName).setText(data.last)
                genderId = data.gender
                // If the id is missing from the activity's list, the field shows empty, but the id
                // from the server is kept and still passes checkData.
                requireView().findViewById<EditText>(R.id.etGender).setText(mActivity.genderList.firstOrNull { it.gender_id == genderId }?.title)
                residenceId = data.residence
                requireView().findViewById<EditText>(R.id.etResidence).setText(mActivity.residenceList.firstOrNull { it.residence_id == residenceId }?.title)
                educationId = data.education
                requireView().findViewById<EditText>(R.id.etEducation).setText(mActivity.educationList.firstOrNull { it.education_id == educationId }?.title)
                constellationId = data.constellation
                requireView().findViewById<EditText>(R.id.etConstellation).setText(mActivity.constellationList.firstOrNull { it.constellation_id == constellationId }?.title)
                requireView().findViewById<EditText>(R.id.etEmail).setText(data.email)
                requireView().findViewById<EditText>(R.id.etBirthday).setText(data.birthday)
                heightId = data.height
                requireView().findViewById<EditText>(R.id.etHeight).setText(heightId.toString())
                requireView().findViewById<EditText>(R.id.etJob).setText(data.job)
                requireView().findViewById<EditText>(R.id.etAboutMe).setText(data.introduction)
                // A photo goes to a slot by the "/1.", "/2." or "/3." in its URL; a URL like
                // ".../2.jpg" fills slot 2, and a URL matching none of them is ignored.
                data.photos.forEach {
                    if (it.contains("/1."))
                    {
                        imageUrl1 = it
                        Glide.with(mContext).load(it).into(requireView().findViewById(R.id.ivPhoto1))
                    }
                    if (it.contains("/2."))
                    {
                        imageUrl2 = it
                        Glide.with(mContext).load(it).into(requireView().findViewById(R.id.ivPhoto2))
                    }
                    if (it.contains("/3."))
                    {
                        imageUrl3 = it
                        Glide.with(mContext).load(it).into(requireView().findViewById(R.id.ivPhoto3))
                    }
                }
            }

            // On failure the form keeps whatever it already shows, which is empty on first load.
            override fun onFailure(call: Call<PreviewMydataResponse>, t: Throwable) {
                LoadingDialog.cancel()
                toast(R.string.error_network)
            }
        })
    }

    /**
     * Used for VIP and SERVICE levels: dims gender, residence, education, constellation, birthday
     * and height together with their labels, and hides the groupArrow and groupViewBg groups. The
     * ids loaded from the server are still sent unchanged by updateMember.
     */
    private fun setVIPServiceViews() {
        alphaViewToHalf(
             mutableListOf(requireView().findViewById<EditText>(R.id.etGender),
            requireView().findViewById<TextView>(R.id.tvViewGender),
            requireView().findViewById<TextView>(R.id.tvViewGenderEn),
            requireView().findViewById<EditText>(R.id.etResidence),
            requireView().findViewById<TextView>(R.id.tvViewResidence),
            requireView().findViewById<TextView>(R.id.tvViewResidenceEn),
            requireView().findViewById<EditText>(R.id.etEducation),
            requireView().findViewById<TextView>(R.id.tvViewEducation),
            requireView().findViewById<TextView>(R.id.tvViewEducationEn),
            requireView().findViewById<EditText>(R.id.etConstellation),
            requireView().findViewById<TextView>(R.id.tvViewConstellation),
            requireView().findViewById<TextView>(R.id.tvViewConstellationEn),
            requireView().findViewById<EditText>(R.id.etBirthday),
            requireView().findViewById<TextView>(R.id.tvViewBirthday),
            requireView().findViewById<TextView>(R.id.tvViewBirthdayEn),
            requireView().findViewById<EditText>(R.id.etHeight),
            requireView().findViewById<TextView>(R.id.tvViewHeight),
            requireView().findViewById<TextView>(R.id.tvViewHeightEn)))
        requireView().findViewById<Group>(R.id.groupArrow).visibility = View.GONE
        requireView().findViewById<Group>(R.id.groupViewBg).visibility = View.INVISIBLE
    }

    /**
     * Sends every field in one request, with the texts read from the views at this moment; an
     * empty imageBase means no new photo for that slot.
     */
    private fun updateMember() {
        LoadingDialog.show(mContext)
        AppClientManager.instance.service.updateMember(
            UpdateMemberRequest(
                nickname = requireView().findViewById<EditText>(R.id.etNickname).text.toString(),
                gender = genderId!!,
                birthday = requireView().findViewById<EditText>(R.id.etBirthday).text.toString(),
                height = heightId!!,
                residence = residenceId!!,
                education = educationId!!,
                constellation = constellationId!!,
                job = requireView().findViewById<EditText>(R.id.etJob).text.toString(),
                email = requireView().findViewById<EditText>(R.id.etEmail).text.toString(),
                introduction = requireView().findViewById<EditText>(R.id.etAboutMe).text.toString(),

                image_1 = imageBase1,
                image_2 = imageBase2,
                image_3 = imageBase3,

                is_delete_image_1 = isDeleteImage1,
                is_delete_image_2 = isDeleteImage2,
                is_delete_image_3 = isDeleteImage3
            )
        ).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                LoadingDialog.cancel()
                Timber.e(Gson().toJson(response.body()))
                // A null body closes the dialog without a message; because also is inline, the
                // return leaves onResponse when the code is not OK.
                response.body()?.also{
                    toast(it.message)
                    if (it.code != Constants.Network.STATUS_OK) return
                    toast(it.message)
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                LoadingDialog.cancel()
                toast(R.string.error_network)
            }
        })
    }

    /**
     * Collects the label of every required field that is empty and reports them all in one dialog;
     * email, first and last name and about-me are not checked.
     */
    private fun checkData(): Boolean {
        val errorLabelList = ArrayList<String>()
        requireView().findViewById<EditText>(R.id.etNickname).also {
            if (it.text.isNullOrBlank()) errorLabelList.add(getString(R.string.nickname))
        }
        if (genderId == null) errorLabelList.add(getString(R.string.gender))
        if (residenceId == null) errorLabelList.add(getString(R.string.residence))
        if (educationId == null) errorLabelList.add(getString(R.string.education))
        if (constellationId == null) errorLabelList.add(getString(R.string.constellation))
        if (heightId == null) errorLabelList.add(getString(R.string.height))
        requireView().findViewById<EditText>(R.id.etBirthday).also {
            if (it.text.isNullOrBlank()) errorLabelList.add(getString(R.string.birthday))
        }
        requireView().findViewById<EditText>(R.id.etJob).also {
            if (it.text.isNullOrBlank()) errorLabelList.add(getString(R.string.job))
        }
        if (errorLabelList.isNotEmpty()) {
            showDlgConfirm(
                context = mContext,
                msg = "${errorLabelList.toString().replace("[", "").replace("]", "")} ${getString(R.string.error_empty)}",
                isError = true
            )
            return false
        }
        return true
    }

    private fun dialogImage(number: Int) {
        clickNumber = number
        // A slot counts as filled if it has a stored server URL or a pending new crop; only then
        // is the delete option offered, so index 2 is reachable only when hasImage.
        val hasImage = when(number){
            PHOTO_1 -> imageUrl1.isNotBlank() || imageBase1.isNotBlank()
            PHOTO_2 -> imageUrl2.isNotBlank() || imageBase2.isNotBlank()
            PHOTO_3 -> imageUrl3.isNotBlank() || imageBase3.isNotBlank()
            else -> false
        }
        Timber.e("clickNumber:$clickNumber, hasImage:$hasImage")
        var listBtnSrc = if (hasImage) arrayOf(
            getString(R.string.go_album),
            getString(R.string.open_camera),
            getString(R.string.delete_photo)
        ) else arrayOf(
            getString(R.string.go_album),
            getString(R.string.open_camera)
        )
        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
        builder.setTitle(R.string.choose_one_photo)
        builder.setItems(listBtnSrc) { dialog, which ->
            when (which) {
                // pickFromGallery and checkCameraPermission get no slot; the chosen slot reaches
                // the crop result through clickNumber.
                0 -> pickFromGallery()
                1 -> checkCameraPermission()
                // Delete always drops the pending crop, but it sets the delete flag only when a
                // server photo existed. A crop that was never uploaded is therefore just
                // discarded, while a slot with both a server photo and a new crop ends with both
                // cleared and the flag set.
                2 -> {
                    when(clickNumber){
                        PHOTO_1 -> {
                            imageBase1 = ""
                            if (imageUrl1.isNotBlank()){
                                imageUrl1 = ""
                                isDeleteImage1 = true
                            }
                            Glide.with(mContext).clear(requireView().findViewById<ImageView>(R.id.ivPhoto1))
                        }
                        PHOTO_2 -> {
                            imageBase2 = ""
                            if (imageUrl2.isNotBlank()){
                                imageUrl2 = ""
                                isDeleteImage2 = true
                            }
                            Glide.with(mContext).clear(requireView().findViewById<ImageView>(R.id.ivPhoto2))
                        }
                        PHOTO_3 -> {
                            imageBase3 = ""
                            if (imageUrl3.isNotBlank()){
                                imageUrl3 = ""
                                isDeleteImage3 = true
                            }
                            Glide.with(mContext).clear(requireView().findViewById<ImageView>(R.id.ivPhoto3))
                        }
                    }
                }
            }
        }
        // The positive button carries the cancel label and only dismisses the dialog.
        builder.setPositiveButton(R.string.dialog_cancel) { dialog, id ->
            dialog.dismiss()
        }
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful UCrop result is handled, so a cancelled crop leaves the slot and its
        // fields unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = if (data != null) UCrop.getOutput(data) else null
            Timber.e("resultUri:$resultUri")
            if (resultUri != null) {
                when(clickNumber){
                    // The preview comes from the cropped file right away, before the bitmap is
                    // encoded for upload.
                    PHOTO_1 -> Glide.with(mContext).load(resultUri).into(requireView().findViewById(R.id.ivPhoto1))
                    PHOTO_2 -> Glide.with(mContext).load(resultUri).into(requireView().findViewById(R.id.ivPhoto2))
                    PHOTO_3 -> Glide.with(mContext).load(resultUri).into(requireView().findViewById(R.id.ivPhoto3))
                }

                // submit().get() blocks, so it runs in GlobalScope off the main thread. The slot
                // is taken from clickNumber when the bitmap is ready; the loading dialog keeps
                // another slot from being tapped (or the form sent) until then.
                LoadingDialog.show(mContext)
                GlobalScope.launch {
                    val bitmap = Glide.with(mContext).asBitmap().load(resultUri).submit().get()
                    when(clickNumber){
                        PHOTO_1 -> {
                            imageBase1 = bitmapToBase64(bitmap)
                            // A new crop replaces the photo rather than deleting it, so the flag
                            // is cleared even if the slot was deleted earlier; imageUrl for the
                            // slot is not changed.
                            isDeleteImage1 = false
                        }
                        PHOTO_2 -> {
                            imageBase2 = bitmapToBase64(bitmap)
                            isDeleteImage2 = false
                        }
                        PHOTO_3 -> {
                            imageBase3 = bitmapToBase64(bitmap)
                            isDeleteImage3 = false
                        }
                    }
                    LoadingDialog.cancel()
                }
            }
        }
    }
}
