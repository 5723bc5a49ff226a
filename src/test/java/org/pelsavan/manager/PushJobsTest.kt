/*
 * Drives ManagerMessagingService and the app's login broadcast without a push server: each test
 * calls the service's callbacks directly or sends a local broadcast, then drains the main looper
 * so that one receiver can record what was broadcast. Posted notifications are read back through
 * Robolectric's shadow NotificationManager. The linked flag in the fenix_push preferences is set
 * by hand to decide whether alerts may notify.
 */
package org.pelsavan.manager

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds every intent the receiver gets, in arrival order; JUnit makes a new test instance per
     * test, so the list starts empty each time.
     */
    private val broadcasts = mutableListOf<Intent>()
    private lateinit var service: ManagerMessagingService

    @Before
    fun setUp() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts += intent
            }
        }
        // The one receiver is registered under two filters, so the list mixes token and
        // verification broadcasts, and the tests tell them apart by action.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("eventToken"))
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("fenixPushVerification"))
        service = Robolectric.buildService(ManagerMessagingService::class.java).create().get()
    }

    private fun deliver(data: Map<String, String>, notification: RemoteMessage.Notification? = null) {
        service.onMessageReceived(RemoteMessage(data, notification))
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so without
        // idling the list would still be empty when asserted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun link() {
        // commit writes synchronously, so the flag is in place before the next delivery.
        app.getSharedPreferences("fenix_push", Context.MODE_PRIVATE).edit().putBoolean("linked", true).commit()
    }

    private val notificationManager = app.getSystemService(NotificationManager::class.java)!!

    private fun notifications() = shadowOf(notificationManager).allNotifications

    /**
     * A missing extra becomes the text "null" through Kotlin's nullable toString, rather than
     * failing here.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun loginBroadcastGivesTheToken() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("eventLogin"))
        shadowOf(Looper.getMainLooper()).idle()

        // LocalBroadcastManager is a process-wide singleton that outlives Robolectric's per-test
        // apps, so each earlier app's login receiver answers too: all give the same token.
        assertEquals(setOf("eventToken"), broadcasts.map { it.action }.toSet())
        // FirebaseMessaging keeps one token for the life of the process, so every answering
        // receiver is expected to pass that same value as keyToken.
        assertEquals(setOf(FirebaseMessaging.getInstance().token.result), broadcasts.map { it.getStringExtra("keyToken") }.toSet())
    }

    @Test
    fun newTokenIsBroadcast() {
        service.onNewToken("new-token")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("eventToken", broadcasts.single().action)
        assertEquals("new-token", broadcasts.single().getStringExtra("keyToken"))
    }

    @Test
    fun verificationForwardsOnlyA43CharacterChallenge() {
        // Lengths 42 and 44 bracket the only accepted length, and the third message has no
        // challenge at all.
        deliver(mapOf("type" to "verification", "challenge" to "c".repeat(42)))
        deliver(mapOf("type" to "verification", "challenge" to "c".repeat(44)))
        deliver(mapOf("type" to "verification"))
        assertTrue(broadcasts.isEmpty())

        deliver(mapOf("type" to "verification", "challenge" to "c".repeat(43)))
        assertEquals("fenixPushVerification", broadcasts.single().action)
        assertEquals("c".repeat(43), broadcasts.single().getStringExtra("challenge"))
    }

    @Test
    fun verificationNeverNotifiesEvenWhenLinked() {
        link()
        deliver(mapOf("type" to "verification", "challenge" to "c".repeat(43), "title" to "Door"))
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun linkedAlertPostsANotificationThatOpensMainActivity() {
        link()
        deliver(mapOf("type" to "alert", "title" to "Door", "body" to "Front door opened"))

        val notification = notifications().single()
        assertEquals("fenix_alerts", notification.channelId)
        assertEquals(R.drawable.ic_stat_notify, notification.smallIcon.resId)
        assertEquals("Door", notification.title())
        assertEquals("Front door opened", notification.text())
        @Suppress("DEPRECATION")
        assertEquals(Notification.PRIORITY_HIGH, notification.priority)
        assertTrue(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)

        notification.contentIntent.send()
        // nextStartedActivity pops the first activity start Robolectric recorded, so this shows
        // that the content intent targets MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun alertTitleAndTextFallBackInOrder() {
        link()
        // The data title wins over the payload title, while the missing data body falls back to
        // the payload body.
        deliver(mapOf("type" to "alert", "title" to "Data title"), RemoteMessage.Notification("Payload title", "Payload body"))
        assertEquals("Data title", notifications().single().title())
        assertEquals("Payload body", notifications().single().text())
        notificationManager.cancelAll()

        deliver(mapOf("type" to "alert"), RemoteMessage.Notification(null, null))
        // With no title or body anywhere, the expected values are the fixed defaults the service
        // supplies.
        assertEquals("Fenix Manager", notifications().single().title())
        assertEquals("Nueva alerta de seguridad", notifications().single().text())
    }

    @Test
    fun twoAlertsAreTwoNotificationsThatEachOpenMainActivity() {
        link()
        deliver(mapOf("type" to "alert", "title" to "Door"))
        deliver(mapOf("type" to "alert", "title" to "Door"))
        // Both identical alerts must stay posted, which means they cannot share a notification id
        // and tag.
        assertEquals(2, notifications().size)

        for (notification in notifications()) {
            notification.contentIntent.send()
            // Each send starts one activity, so each pop checks that notification's own intent.
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun unlinkedAlertOrOtherTypeNotifiesNothing() {
        // Nothing has set linked yet, so this alert must be dropped; the next message is linked
        // but has a type other than alert.
        deliver(mapOf("type" to "alert", "title" to "Door"))
        link()
        deliver(mapOf("type" to "status", "title" to "Door"))
        assertTrue(notifications().isEmpty())
    }

}
