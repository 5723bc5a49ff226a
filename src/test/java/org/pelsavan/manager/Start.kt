/*
 * The start: runs the app under Robolectric as a phone would and prints what it does. It plays only
 * the host's and the push server's part. Run it as
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dlinked=true -Dpush="type=alert&title=Door"
 * -Dpush takes several pushes separated by ";", each as key=value fields joined by "&"; the fields
 * notification.title and notification.body go to the notification payload, all others to the data.
 */
package org.pelsavan.manager

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.RemoteMessage

import java.util.UUID

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs as a JUnit test only to get a Robolectric app; it prints each step and asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val mainLooper = shadowOf(Looper.getMainLooper())
        println("app ${app.packageName} started: ${app.javaClass.name}")
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // Prints every channel the app registered during start, so a missing alert channel shows
        // up as an absent line.
        for (channel in manager.notificationChannels) {
            println("channel ${channel.id} \"${channel.name}\" importance ${channel.importance}, " +
                "sound ${channel.sound}, vibration ${channel.shouldVibrate()}, lights ${channel.shouldShowLights()}")
        }

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        // setup drives the activity through create, start and resume, as a launcher tap would.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        println("launcher opened ${activity.javaClass.name}")

        val broadcasts = LocalBroadcastManager.getInstance(app)
        val printer = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Extras are printed with getString, so a non-string extra prints as null, and a
                // broadcast with no extras prints an empty tail.
                val extras = intent.extras?.let { bundle -> bundle.keySet().joinToString { "$it=${bundle.getString(it)}" } }
                println("broadcast ${intent.action} ${extras ?: ""}")
            }
        }
        // The printer also hears eventLogin itself, so the host's request appears in the output
        // next to the eventToken answer.
        for (action in listOf("eventLogin", "eventToken", "fenixPushVerification")) {
            broadcasts.registerReceiver(printer, IntentFilter(action))
        }

        println("host sends eventLogin")
        broadcasts.sendBroadcast(Intent("eventLogin"))
        mainLooper.idle()

        // The service is created only after the login exchange, and the announced token is random,
        // so each run prints a different one.
        val service = Robolectric.buildService(ManagerMessagingService::class.java).create().get()
        val newToken = UUID.randomUUID().toString()
        println("push server announces new token $newToken")
        service.onNewToken(newToken)
        mainLooper.idle()

        // A missing linked property reads as false, since Kotlin's toBoolean on a null string
        // gives false.
        val linked = System.getProperty("linked").toBoolean()
        app.getSharedPreferences("fenix_push", Context.MODE_PRIVATE).edit().putBoolean("linked", linked).commit()
        println("fenix_push linked=$linked")

        for (push in System.getProperty("push", "").split(';').filter { it.isNotBlank() }) {
            // Example: "type=alert&title=Door" maps type to alert and title to Door; a field with
            // no "=" maps its whole text to an empty value, and a repeated key keeps its last
            // value.
            val fields = push.split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
            val data = fields.filterKeys { !it.startsWith("notification.") }
            // A payload is built only when some notification.* field is present, and its title or
            // body stays null when that field is absent.
            val notification = if (fields.keys.any { it.startsWith("notification.") }) {
                RemoteMessage.Notification(fields["notification.title"], fields["notification.body"])
            } else null
            println("push server delivers data $data" +
                (notification?.let { " notification title=${it.title} body=${it.body}" } ?: ""))

            // Taking a snapshot of what is already posted lets the run print only what this push
            // added.
            val before = shadowOf(manager).allNotifications.toSet()
            service.onMessageReceived(RemoteMessage(data, notification))
            mainLooper.idle()
            val posted = shadowOf(manager).allNotifications.filter { it !in before }
            if (posted.isEmpty()) println("no notification")
            for (posting in posted) {
                @Suppress("DEPRECATION")
                println("notification on channel ${posting.channelId}: " +
                    "title \"${posting.extras.getCharSequence(Notification.EXTRA_TITLE)}\", " +
                    "text \"${posting.extras.getCharSequence(Notification.EXTRA_TEXT)}\", " +
                    "priority ${if (posting.priority == Notification.PRIORITY_HIGH) "high" else posting.priority}")
                // Sending the content intent records an activity start, which the next line pops
                // to show where a tap leads.
                posting.contentIntent.send()
                println("tapping it opens ${shadowOf(app).nextStartedActivity.component?.className}")
            }
        }
    }

}
