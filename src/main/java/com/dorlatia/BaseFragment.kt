/*
 * Shared base for the app's screens. It keeps the hosting MainActivity and context from onAttach
 * and wires the toolbar's navigation icon to navigate up. It also offers toast and dialog helpers,
 * the login and favourite/block requests, and a photo flow. In the photo flow, a gallery pick or a
 * camera shot (after the CAMERA permission) comes back in onActivityResult, which hands the source
 * Uri to uCrop with a new cache file as the destination. The requests are Retrofit calls enqueued
 * asynchronously, and they report back through the passed lambdas, dialogs or toasts.
 */
package com.dorlatia

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.request.LoginRequest
import com.dorlatia.network.request.MethodRequest
import com.dorlatia.network.response.BaseResponse
import com.dorlatia.network.response.LoginResponse
import com.dorlatia.utils.Constants
import com.dorlatia.utils.Constants.Category
import com.dorlatia.utils.LoadingDialog
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.firebase.FirebaseHelper
import com.dorlatia.utils.showDlgConfirm
import com.yalantis.ucrop.UCrop
import java.io.ByteArrayOutputStream
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Subclasses supply getToolBar. mActivity and mContext are lateinit and are set only in onAttach,
 * so any helper here that reads them throws if it is called before the fragment is attached.
 */
abstract class BaseFragment : Fragment() {
    lateinit var mActivity: MainActivity
    lateinit var mContext: Context

    // Paging state of list screens; pages start at 1
    var isLoading = false
    var hasMore = true
    var pageNumber = 1

    /**
     * Target file of the camera shot, set in openCamera and read back when the camera result
     * arrives; being one field, it holds only the latest shot.
     */
    private var cameraUri: Uri? = null

    /**
     * These codes link startActivityForResult to onActivityResult; REQUEST_CAMERA is also the
     * permission request code, told apart only by which callback it reaches.
     */
    private val REQUEST_GALLERY = 1001
    private val REQUEST_CAMERA = 1002

    /**
     * The toolbar whose navigation icon goes back, or null for screens without one. Called once the
     * view exists.
     */
    abstract fun getToolBar(): Toolbar?

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The cast throws if the host is any other activity, so every BaseFragment must be hosted
        // by MainActivity.
        mActivity = requireActivity() as MainActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Screens returning null get no back handler here; a subclass that sets its own listener
        // after calling super replaces this one.
        getToolBar()?.setNavigationOnClickListener { onBackPressed() }
    }

    fun onBackPressed() {
        findNavController().navigateUp()
    }

    fun toast(msg: String?) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun toast(resId: Int) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show()
    }

    fun dialog(resId: Int) {
        dialog(getString(resId))
    }

    fun dialog(msg: String?) {
        // A null message, such as a failed login with no reply body, shows an empty confirm dialog
        // instead of failing.
        showDlgConfirm(mContext, msg ?: "")
    }

    fun errorNetwork() {
        dialog(R.string.error_network)
    }

    /**
     * Logs in with phone and password, sending the read times of the five unread categories. On
     * success the login data and phone are stored, and the phone and password are remembered for
     * the login form only when isRemember is set.
     */
    fun login(
        phone: String,
        password: String,
        isRemember: Boolean = false,
        success: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        val prefs = PreferencesUtil.instance
        // The loading dialog is cancelled in both callbacks below, so it closes whichever way the
        // request ends.
        LoadingDialog.show(mContext)
        AppClientManager.instance.service.login(
            LoginRequest(
                mobile = phone,
                password = password,
                friendship_check_time = prefs.getReadTime(Category.FRIENDSHIP),
                activity_check_time = prefs.getReadTime(Category.ACTIVITY),
                share_check_time = prefs.getReadTime(Category.SHARE),
                project_check_time = prefs.getReadTime(Category.PROJECT),
                recommend_check_time = prefs.getReadTime(Category.RECOMMEND)
            )
        ).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                LoadingDialog.cancel()
                Timber.e("login:${response.body()}")
                val body = response.body()
                // Success needs a parsed body with STATUS_OK; an HTTP error leaves the body null
                // and lands in the else branch with an empty message.
                if (body != null && body.code == Constants.Network.STATUS_OK) {
                    prefs.loginData = body.data
                    prefs.phone = phone
                    // The remember flag is stored either way, true or false.
                    prefs.setRememberTmp(isRemember)
                    if (isRemember) {
                        prefs.setTmpPhone(phone)
                        prefs.setTmpPwd(password)
                    } else {
                        // Without remember, any phone and password saved by an earlier login are
                        // cleared.
                        prefs.cleanTmp()
                    }
                    // The activity went online on resume only if already logged in then
                    FirebaseHelper.instance.online()
                    // Runs only after the preferences are written, so success can already read
                    // loginData and phone.
                    success()
                } else {
                    dialog(body?.message)
                    onFailure.invoke()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                LoadingDialog.cancel()
                errorNetwork()
                onFailure.invoke()
            }
        })
    }

    /**
     * Adds the member to the favourite or block list, or removes it when isIncluded. onSuccess
     * runs only when the server accepts.
     */
    fun editFavoriteBlock(memberId: Int, category: Int, isIncluded: Boolean, onSuccess: (Int) -> Unit) {
        // The !! throws for a category with no entry in CategoryEditPath. isIncluded true sends
        // METHOD_DELETE and false sends METHOD_ADD, so the caller passes the member's current
        // state and the request flips it.
        AppClientManager.instance.service.editFavoriteBlock(
            Constants.CategoryEditPath[category]!!,
            MethodRequest(memberId, if (isIncluded) Constants.Network.METHOD_DELETE else Constants.Network.METHOD_ADD)
        ).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // A null body, as on an HTTP error, is ignored: neither a toast nor onSuccess
                // follows.
                response.body()?.let {
                    if (it.code == Constants.Network.STATUS_OK) onSuccess(it.code) else toast(it.message)
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                toast(R.string.error_network)
            }
        })
    }

    // Picked or shot photos are cropped with uCrop; the subclass gets UCrop.REQUEST_CROP.
    fun pickFromGallery() {
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_GALLERY)
    }

    fun checkCameraPermission() {
        // When permission is already granted, the camera opens at once; otherwise the answer comes
        // back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull treats an empty grant array as denied; a denial does nothing more.
        if (requestCode == REQUEST_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) openCamera()
    }

    private fun openCamera() {
        val file = File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_${System.currentTimeMillis()}.jpg")
        cameraUri = Uri.fromFile(file)
        // With EXTRA_OUTPUT the camera writes to the file and returns no Uri in data, which is why
        // cameraUri is kept.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or shot stops here. Any other request code, uCrop's own result
        // included, maps to null and returns below, leaving that result to the subclass.
        if (resultCode != Activity.RESULT_OK) return
        val source = when (requestCode) {
            REQUEST_GALLERY -> data?.data
            REQUEST_CAMERA -> cameraUri
            else -> null
        } ?: return
        // Each crop gets a new file named by the current millis, so successive crops do not
        // overwrite one another.
        val destination = Uri.fromFile(File(requireContext().cacheDir, "crop_${System.currentTimeMillis()}.jpg"))
        // Starting uCrop with the fragment makes its result arrive in this fragment's
        // onActivityResult.
        UCrop.of(source, destination).start(requireContext(), this)
    }

    fun bitmapToBase64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        // Quality 100 keeps full JPEG quality; NO_WRAP yields one string without line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    fun playChatSound() {
        if (PreferencesUtil.instance.isChatSoundTurn) {
            // getRingtone may return null, in which case no sound plays.
            RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
        }
    }
}
