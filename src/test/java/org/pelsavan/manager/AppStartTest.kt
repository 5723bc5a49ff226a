/*
 * Checks that starting the app under Robolectric registers the alert notification channel with the
 * expected id, name, importance, sound, audio attributes, vibration and lights.
 */
package org.pelsavan.manager

import android.app.NotificationManager
import android.media.AudioAttributes
import android.net.Uri

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartCreatesTheAlertChannel() {
        val app = RuntimeEnvironment.getApplication()
        // The channel must already exist at this point, so the test expects the application class
        // itself to create it at start, before any activity or service runs.
        assertTrue(app is GoogleMainApplication)

        val manager = app.getSystemService(NotificationManager::class.java)!!
        // The channel is looked up through the string resource, and its literal id is then
        // asserted, so this also pins the resource to that id.
        val channel = manager.getNotificationChannel(app.getString(R.string.notification_channel_id))
        assertEquals("fenix_alerts", channel.id)
        assertEquals(app.getString(R.string.notification_channel), channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals(Uri.parse("android.resource://com.fenixgps.manager/raw/fenix_alert"), channel.sound)
        assertEquals(AudioAttributes.USAGE_NOTIFICATION, channel.audioAttributes.usage)
        assertEquals(AudioAttributes.CONTENT_TYPE_SONIFICATION, channel.audioAttributes.contentType)
        assertTrue(channel.shouldVibrate())
        assertTrue(channel.shouldShowLights())
    }

}
