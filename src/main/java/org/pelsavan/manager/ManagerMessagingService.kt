/*
 * Handles incoming Firebase Messaging messages and token changes. Each message is routed by its
 * "type" data field. A "verification" message forwards its challenge to the app through a local
 * "fenixPushVerification" broadcast. An "alert" message becomes a notification on the channel that
 * GoogleMainApplication creates, but only when the private "fenix_push" preferences have "linked"
 * set to true. Messages of any other type produce nothing. New tokens go through
 * GoogleMainApplication.broadcastToken, so listeners get the same "eventToken" broadcast as after
 * a login.
 */
package org.pelsavan.manager

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ManagerMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Verificación de vinculación Fenix Push: el reto de 43 caracteres
        // se reenvía a la app.
        if (remoteMessage.data["type"] == "verification") {
            // A challenge that is missing, or whose length is not exactly 43, is dropped without a
            // broadcast.
            val challenge = remoteMessage.data["challenge"]
            if (challenge != null && challenge.length == 43) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                    Intent("fenixPushVerification").putExtra("challenge", challenge)
                )
            }
            // Returning here keeps verification messages from ever reaching the alert branch.
            return
        }

        // Alerta (type=alert): notificación de prioridad alta que abre la app
        // al tocarla. Solo se muestra si la cuenta está vinculada.
        if (remoteMessage.data["type"] == "alert" &&
            getSharedPreferences("fenix_push", MODE_PRIVATE).getBoolean("linked", false)
        ) {
            // Tapping the notification opens MainActivity, and FLAG_ONE_SHOT lets the pending
            // intent be used only once; its request code matches the notification id, so each
            // alert gets its own pending intent.
            val launchIntent = PendingIntent.getActivity(
                this,
                remoteMessage.hashCode(),
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
            val builder = NotificationCompat.Builder(
                this,
                getString(R.string.notification_channel_id)
            ).apply {
                setSmallIcon(R.drawable.ic_stat_notify)
                // Title and text each fall back in order: data field, then notification payload,
                // then a fixed default. For example, a message with only a notification title
                // "Door" gets title "Door".
                setContentTitle(
                    remoteMessage.data["title"]
                        ?: remoteMessage.notification?.title
                        ?: getString(R.string.app_name)
                )
                setContentText(
                    remoteMessage.data["body"]
                        ?: remoteMessage.notification?.body
                        ?: "Nueva alerta de seguridad"
                )
                priority = NotificationCompat.PRIORITY_HIGH
                setAutoCancel(true)
                setContentIntent(launchIntent)
            }
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The notification id comes from the message object's hashCode, so separate alerts
            // normally appear as separate notifications instead of replacing one another.
            manager.notify(remoteMessage.hashCode(), builder.build())
        }
    }

    /**
     * The cast requires the application class to be GoogleMainApplication; any other class throws
     * ClassCastException here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        (application as GoogleMainApplication).broadcastToken(token)
    }

}
