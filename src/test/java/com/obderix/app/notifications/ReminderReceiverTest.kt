/*
 * Lets MainActivity sync the stub's reminder config into one alarm. It then fires that alarm
 * without the notification permission and again with it, and checks that only the second firing
 * posts a reminder, one whose tap opens MainActivity.
 */
package com.obderix.app.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.R
import com.obderix.app.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ReminderReceiverTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firedAlarmPostsTheReminderThatOpensTheAppOnlyWithPermission() {
        val app = compose.activity.application
        // Robolectric's shadows record the alarms scheduled and the notifications posted.
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Main syncs the stub's reminder config (19:00 on, outside 22:30–07:00) into one alarm.
        compose.waitUntil(10_000) { alarmManager.scheduledAlarms.isNotEmpty() }
        // single() fails if the sync scheduled more than one alarm.
        val alarm = alarmManager.scheduledAlarms.single()

        // Without the permission (API 33+) the broadcast posts nothing.
        alarm.operation!!.send()
        // Idling the main looper runs the receiver before the count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.allNotifications.size)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // fireAlarm sends the same PendingIntent as the send() above.
        alarmManager.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val posted = notifications.allNotifications.single()
        assertEquals("该学习啦", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("obderix_reminder", posted.channelId)
        assertEquals(R.drawable.ic_notification, posted.smallIcon.resId)
        // The content intent saved by the shadow must target MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)
    }
}
