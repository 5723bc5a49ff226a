/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: Google's push server and Play
 * services can't be had here. It is a plain Service whose callbacks the app overrides; the push
 * server's part (delivering a message, announcing a new token) is played by whoever calls them.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

}
