/*
 * Calls ReminderScheduler.sync directly with a built ReminderData and reads back what
 * Robolectric's AlarmManager shadow recorded, turning each trigger into a local HH:mm. The tests
 * check which slots the quiet hours skip, that a later sync replaces earlier alarms, what
 * nextTrigger returns and that load gives back the stored config.
 */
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

    /**
     * Splits the window at '-': "22:30-07:00" gives start "22:30" and end "07:00".
     */
    private fun sync(enabled: Boolean, quiet: String, vararg slots: ReminderSlot) = ReminderScheduler.sync(context,
        ReminderData(enabled, quiet.substringBefore('-'), quiet.substringAfter('-'), slots.toList(), "", false))

    /**
     * Numbers the slots from 1, all on: "06:59" becomes slot 1 at hour 6, minute 59.
     */
    private fun slots(vararg times: String) = times.mapIndexed { i, t -> ReminderSlot(i + 1, t.take(2).toInt(), t.takeLast(2).toInt(), true) }.toTypedArray()

    /** The times of day the recorded alarms fire at, sorted. */
    private fun alarmTimes() = alarms.map { a ->
        Calendar.getInstance().apply { timeInMillis = a.triggerAtTime }.let { "%02d:%02d".format(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]) }
    }.sorted()

    @Test
    fun quietHoursAcrossMidnightSkipFromStartUpToEndAndTheNextTriggerIsTheEarliest() {
        sync(true, "22:30-07:00", *slots("06:59", "07:00", "22:29", "22:30", "23:00"), ReminderSlot(9, 12, 0, false))
        // Across midnight the start is inside the window and the end outside it. So 06:59, 22:30
        // and 23:00 are skipped, 07:00 and 22:29 stay, and the off slot at 12:00 never schedules.
        assertEquals(listOf("07:00", "22:29"), alarmTimes())
        val now = System.currentTimeMillis()
        for (a in alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP to AlarmManager.INTERVAL_DAY, a.type to a.interval)
            // Each fires at its next occurrence: after now and within a day.
            assertTrue(a.triggerAtTime > now - 1000 && a.triggerAtTime <= now + AlarmManager.INTERVAL_DAY)
        }
        // nextTrigger is the earliest of the scheduled triggers.
        assertEquals(alarms.minOf { it.triggerAtTime }, ReminderScheduler.nextTrigger(context))
    }

    @Test
    fun quietHoursWithinADayEqualBoundsSwitchedOff() {
        sync(true, "12:00-14:00", *slots("11:59", "13:00", "14:00"))
        // The same rule holds within a day: 13:00 is skipped, while 11:59 and 14:00 stay.
        assertEquals(listOf("11:59", "14:00"), alarmTimes())
        // Equal bounds are no quiet window; each sync replaces the earlier alarms.
        sync(true, "08:00-08:00", *slots("08:00", "20:00"))
        assertEquals(listOf("08:00", "20:00"), alarmTimes())
        sync(false, "22:30-07:00", *slots("19:00"))
        assertEquals(0, alarms.size)
        // With reminders off, no alarms remain and there is no next trigger.
        assertNull(ReminderScheduler.nextTrigger(context))
        sync(true, "18:00-20:00", *slots("19:00"))
        // Reminders are on, but the only slot falls in the quiet hours, so there is no trigger.
        assertNull(ReminderScheduler.nextTrigger(context))
    }

    @Test
    fun storedConfigKeepsEachSlotsId() {
        val slots = listOf(ReminderSlot(7, 19, 0, true), ReminderSlot(9, 7, 30, false))
        sync(true, "22:30-07:00", *slots.toTypedArray())
        // The ids 7 and 9 and the off slot survive the round trip.
        assertEquals(ReminderConfig(true, "22:30", "07:00", slots), ReminderScheduler.load(context))
    }
}
