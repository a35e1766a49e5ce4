package com.dorlatia.utils.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.dorlatia.MainActivity
import com.dorlatia.R
import com.dorlatia.utils.Constants
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import timber.log.Timber

/**
 *This local service class responsible for handling FCM messages.
 *
 */
class AppFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * A data payload whose "mem_id" is missing or not an integer sends no broadcast. Notification
     * payloads are only logged here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.e("From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        Timber.e("Message data payload: ${remoteMessage.data}")
        if (remoteMessage.data.isNotEmpty()) {
            remoteMessage.data["mem_id"]?.toIntOrNull()?.let {
                Timber.e("memberId:$it")
                sendFcmBroadcast(it)
            }
        }
        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Timber.e("Message Notification Body: ${it.body}")
        }
    }

    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    override fun onNewToken(token: String) {
        Timber.e("Refreshed token: $token")
        // The token is only logged and never sent anywhere.
        sendRegistrationToServer(token)
    }

    private fun handleNow() {
        Timber.e("Short lived task is done.")
    }

    /**
     * Logs the new FCM registration token.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String?) {
        Timber.e("sendRegistrationTokenToServer($token)")
    }

    /**
     * Create and show a simple notification.
     */
    private fun sendNotification() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // If MainActivity is already in the task, the activities above it are cleared and it
            // comes to the front.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT)

        val channelId = "getString(R.string.message)"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // setDefaults(0) and setSound(null) keep this notification silent, matching the low
        // channel importance.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.dialog_service_title))
            .setContentText(getString(R.string.dialog_service_message))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setDefaults(0)
            .setSound(null)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the channel already exists, creating it again leaves its importance unchanged.
            val channel = NotificationChannel(channelId,
                getString(R.string.message),
                NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed ID 1 makes each new notification replace the one before it.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build())
    }

    private fun sendFcmBroadcast(memberId: Int) {
        // Receivers must register for the exact action "ACTION_FCM" and read the member ID as an
        // Int extra.
        val intent = Intent(Constants.ACTION_FCM).apply {
            putExtra(Constants.BundleKey.MEMBER_ID, memberId)
        }
        sendBroadcast(intent)
    }

    private fun scheduleJob() {
    }
}
