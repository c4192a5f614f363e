package com.obderix.app.notifications

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.data.ReminderData
import com.obderix.app.data.ReminderSlot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(AndroidJUnit4::class)
class ReminderSchedulerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    private fun sync(enabled: Boolean, quietStart: String, quietEnd: String, vararg slots: ReminderSlot) =
        ReminderScheduler.sync(context, ReminderData(enabled, quietStart, quietEnd, slots.toList(), "", false))

    /** The hours and minutes the recorded alarms fire at, sorted. */
    private fun alarmTimes() = alarms.map {
        Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }.let { c -> "%02d:%02d".format(c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE]) }
    }.sorted()

    @Test
    fun quietHoursAcrossMidnightSkipSlotsFromStartUpToEnd() {
        sync(true, "22:30", "07:00", ReminderSlot(1, 6, 59, true), ReminderSlot(2, 7, 0, true), ReminderSlot(3, 22, 29, true),
            ReminderSlot(4, 22, 30, true), ReminderSlot(5, 23, 0, true), ReminderSlot(6, 12, 0, false))
        assertEquals(listOf("07:00", "22:29"), alarmTimes())
        val now = System.currentTimeMillis()
        for (a in alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, a.type)
            assertEquals(AlarmManager.INTERVAL_DAY, a.interval)
            // Each fires at its next occurrence: after now and within a day.
            assertTrue(a.triggerAtTime > now - 1000 && a.triggerAtTime <= now + AlarmManager.INTERVAL_DAY)
        }
        assertEquals(alarms.minOf { it.triggerAtTime }, ReminderScheduler.nextTrigger(context))
    }

    @Test
    fun quietHoursWithinADayAndEqualBounds() {
        sync(true, "12:00", "14:00", ReminderSlot(1, 11, 59, true), ReminderSlot(2, 13, 0, true), ReminderSlot(3, 14, 0, true))
        assertEquals(listOf("11:59", "14:00"), alarmTimes())
        // Equal bounds mean no quiet window; the new sync replaces the earlier alarms.
        sync(true, "08:00", "08:00", ReminderSlot(1, 8, 0, true), ReminderSlot(2, 20, 0, true))
        assertEquals(listOf("08:00", "20:00"), alarmTimes())
    }

    @Test
    fun switchedOffOrAllQuietLeavesNoAlarmAndNoNextTrigger() {
        sync(true, "22:30", "07:00", ReminderSlot(1, 19, 0, true))
        assertEquals(1, alarms.size)
        sync(false, "22:30", "07:00", ReminderSlot(1, 19, 0, true))
        assertEquals(0, alarms.size)
        assertNull(ReminderScheduler.nextTrigger(context))
        sync(true, "18:00", "20:00", ReminderSlot(1, 19, 0, true), ReminderSlot(2, 21, 0, false))
        assertEquals(0, alarms.size)
        assertNull(ReminderScheduler.nextTrigger(context))
    }

    @Test
    fun storedConfigKeepsEachSlotsId() {
        val slots = listOf(ReminderSlot(7, 19, 0, true), ReminderSlot(9, 7, 30, false))
        sync(true, "22:30", "07:00", *slots.toTypedArray())
        assertEquals(ReminderConfig(true, "22:30", "07:00", slots), ReminderScheduler.load(context))
    }
}
