/*
 * Handles Firebase Cloud Messaging events for the app. A refreshed token is saved to preferences,
 * and each data message is turned by NotificationPayloadParser into a NotificationPayload. A
 * parsed payload is first posted as a system notification whose tap action comes from the payload,
 * then sent as a local broadcast carrying the same message and parcelled data. Messages the parser
 * rejects produce neither a notification nor a broadcast.
 */
package com.cylevel.frances_provider.remotenotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Parcelable
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cylevel.frances_provider.R
import com.cylevel.frances_provider.application.ProviderApplication
import com.cylevel.frances_provider.data.preferences.PreferenceStore
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.util.Calendar

class AppFirebaseMessagingService : FirebaseMessagingService() {

    private val payloadParser: NotificationPayloadParser by inject()

    /**
     * PreferenceStore is resolved from Koin at call time rather than injected as a field, and the
     * token is stored as the registration id.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Timber.d("Refreshed token: $token")

        val preferenceStore: PreferenceStore = get()
        preferenceStore.setRegId(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Timber.d("Message data payload: ${remoteMessage!!.data}")


        // The parser returns null for a missing or non-numeric type, missing Data, bad JSON or a
        // type outside 1 to 4, so such messages are silently dropped here.
        remoteMessage.data?.let {
            val content = payloadParser.parse(it)
            content?.let {
                // Show notification
                showNotification(content.createPendingIntent(this), content.message)

                // Broadcast result
                broadcastPayload(content.message, content.parcelData)
            }
        }

    }

    private fun showNotification(contentIntent: PendingIntent, message: String) {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        // If the service is not a NotificationManager, the safe cast yields null and the whole
        // block, including notify, is skipped.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.apply {

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This runs on every message; creating a channel whose id already exists does not
                // reset settings the user changed, so repeating it is harmless.
                val channel = NotificationChannel(getString(R.string.default_notification_channel_id),
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT)
                createNotificationChannel(channel)
            }

            // The id is the current time in milliseconds narrowed to Int; a new id makes notify
            // post a separate notification instead of replacing the previous one.
            val id = Calendar.getInstance().timeInMillis.toInt()
            notify(id, notificationBuilder.build())
        }
    }

    private fun broadcastPayload(message: String, payload: Parcelable) {
        val intent = ProviderApplication.createBroadcastIntent(message, payload)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
