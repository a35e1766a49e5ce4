package com.dorlatia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dorlatia.network.AppClientManager
import com.dorlatia.network.response.InitialConfigResponse
import com.dorlatia.ui.chat.ChatFragmentArgs
import com.dorlatia.utils.Constants
import com.dorlatia.utils.PreferencesUtil
import com.dorlatia.utils.firebase.FirebaseHelper
import com.dorlatia.utils.openNewTabWindow
import com.downloader.PRDownloader
import com.google.firebase.firestore.ListenerRegistration
import timber.log.Timber

class MainActivity : AppCompatActivity() {
    /**
     * Set when the server says it is offline, so splash does not move on while the app closes.
     */
    var isAppClosing = false

    // Choices for the profile pickers, from the stored initial config
    var genderList: List<InitialConfigResponse.GenderData> = listOf()
    var residenceList: List<InitialConfigResponse.ResidenceData> = listOf()
    var educationList: List<InitialConfigResponse.EducationData> = listOf()
    var constellationList: List<InitialConfigResponse.ConstellationData> = listOf()
    val heightList: List<Int> = (Constants.MIN_HEIGHT..Constants.MAX_HEIGHT).toList()

    private var unreadRegistration: ListenerRegistration? = null

    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * A push carrying a member id opens the chat with that member.
     */
    private val fcmReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val memberId = intent.getIntExtra(Constants.BundleKey.MEMBER_ID, -1)
            Timber.e("fcm memberId:$memberId")
            if (PreferencesUtil.instance.isLogin) {
                navController.navigate(R.id.nav_chat, ChatFragmentArgs(memberId = memberId).toBundle())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        PreferencesUtil.instance.init(this)
        AppClientManager.instance.init()
        FirebaseHelper.instance.init(applicationContext)
        PRDownloader.initialize(this)
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Splash only refreshes these when the config changed, so fill them from the stored one
        setupInitialDlgItems()

        FirebaseHelper.instance.getToken()
        FirebaseHelper.instance.checkServerStatus {
            isAppClosing = true
            AlertDialog.Builder(this)
                .setMessage(R.string.dlg_server_offline)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                .show()
        }
        FirebaseHelper.instance.checkAppVersion { url ->
            AlertDialog.Builder(this)
                .setMessage(R.string.dlg_update_version)
                .setPositiveButton(android.R.string.ok) { _, _ -> openNewTabWindow(url, this) }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseHelper.instance.online()
        ContextCompat.registerReceiver(this, fcmReceiver, IntentFilter(Constants.ACTION_FCM), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(fcmReceiver)
        FirebaseHelper.instance.offline()
    }

    fun setupInitialDlgItems() {
        PreferencesUtil.instance.initialConfigData?.let {
            genderList = it.gender
            residenceList = it.residence
            educationList = it.education
            constellationList = it.constellation
        }
    }

    /**
     * A list dialog; the listener receives the index of the chosen item.
     */
    fun dialogItems(items: List<String>, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setItems(items.toTypedArray(), listener)
            .show()
    }

    fun goHome() {
        navController.popBackStack(R.id.nav_home, false)
    }

    /**
     * Listens to this member's chat history for the home HISTORY badge: onUnread runs whenever an
     * entry with new == 1 arrives, including those present when listening starts.
     */
    fun listenUnreadHistory(onUnread: () -> Unit) {
        stopUnreadHistory()
        unreadRegistration = FirebaseHelper.instance.registerUnreadListen(onUnread)
    }

    fun stopUnreadHistory() {
        unreadRegistration?.remove()
        unreadRegistration = null
    }
}
