/*
 * Prepares the app process for push messaging. On creation it listens for a local "eventLogin"
 * broadcast and creates the high-importance notification channel that alerts are posted to. When a
 * login event arrives, it asks Firebase Messaging for the current registration token. If that
 * request succeeds, it rebroadcasts the token locally as "eventToken" in the extra "keyToken". The
 * messaging service uses the same broadcastToken path when the token changes.
 */
package org.pelsavan.manager

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.net.Uri

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessaging

class GoogleMainApplication : Application() {

    /**
     * The intent's contents are ignored: any "eventLogin" broadcast starts a new asynchronous
     * token fetch, and a failed fetch is dropped without a retry.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                if (it.isSuccessful) {
                    broadcastToken(it.result)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The receiver is registered here and never unregistered, so it stays active for the life
        // of the process.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiver, IntentFilter("eventLogin")
        )

        // Canal de notificaciones con el sonido fenix_alert.
        val channel = NotificationChannel(
            getString(R.string.notification_channel_id),
            getString(R.string.notification_channel),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            // The sound is a raw resource inside this package, and Android keeps a channel's sound
            // once the channel exists, so changing the sound later needs a new channel id.
            setSound(
                Uri.parse("android.resource://$packageName/raw/fenix_alert"),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            enableVibration(true)
            enableLights(true)
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    /**
     * This is public so that ManagerMessagingService can reuse it when the token changes.
     */
    fun broadcastToken(token: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("eventToken").putExtra("keyToken", token)
        )
    }

}
