package com.obderix.app.ui.screens

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.TestBackend
import com.obderix.app.await
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AndroidJUnit4::class)
class ReminderScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun alarms() = shadowOf(compose.activity.getSystemService(AlarmManager::class.java)).scheduledAlarms

    // Once a dialog has been shown, Robolectric no longer routes injected touches to the activity's
    // window, so these clicks go through the click action.
    private fun click(matcher: SemanticsMatcher) = compose.onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)

    private fun pickTime(button: String, hour: Int, minute: Int) {
        click(hasText(button))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
    }

    /** Saves once the button is enabled again (the load or the last save may still be finishing). */
    private fun save() {
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("保存提醒设置") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click(hasText("保存提醒设置"))
        compose.await("已保存")
    }

    @Test
    fun settingsLoadSaveToTheStubAndScheduleTheAlarms() {
        compose.onNodeWithText("我的").performClick()
        compose.await("提醒设置")
        compose.onNodeWithText("提醒设置").performClick()
        // The stub's config: on, quiet 22:30–07:00, slot 1 at 07:00 (off), slot 2 at 19:00 (on). Under the
        // test rule the load may finish off the main thread, so wait for the line it writes last.
        compose.await("下次提醒：", true)
        listOf("19:00", "22:30").forEach { compose.onNodeWithText(it).assertExists() }

        pickTime("22:30", 23, 0)
        pickTime("19:00", 21, 15)
        click(isToggleable())
        save()
        val s = backend.state
        synchronized(s) {
            assertEquals(0, s.settings.getInt("reminder_enabled"))
            assertEquals("23:00", s.settings.getString("quiet_start"))
            assertEquals(listOf(1 to "7:0", 2 to "21:15"), s.reminderSlots.map { it.id to "${it.hour}:${it.minute}" })
        }
        assertEquals(0, alarms().size)
        compose.onNodeWithText("下次提醒：", substring = true).assertDoesNotExist()

        click(isToggleable())
        save()
        // Only slot 2 is on and outside the quiet hours: one daily alarm at 21:15, shown as the next.
        val alarm = alarms().single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val next = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(alarm.triggerAtTime))
        assertEquals("21:15", next.takeLast(5))
        compose.onNodeWithText("下次提醒：$next").assertExists()
    }
}
