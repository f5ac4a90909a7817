// A stand-in for Firebase Messaging's FirebaseMessagingService, because that library is not served here.
// It is a plain Android Service: it delivers nothing by itself. Whoever plays the push server's part
// calls onNewToken / onMessageReceived on the service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String?) {}

    /**
     * The real service also has onDeletedMessages, onMessageSent and onSendError.
     */
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}
}
