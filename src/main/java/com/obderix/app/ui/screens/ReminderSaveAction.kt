/*
 * Saves reminder settings as a no-argument callback. It sets the shared saving and message states,
 * then persists the enabled flag, quiet hours and slots in a coroutine. Afterwards it replaces the
 * local slots with the saved ones, syncs the scheduler and refreshes the next-reminder text.
 */
package com.obderix.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.obderix.app.data.ReminderSlot
import com.obderix.app.notifications.ReminderScheduler
import com.obderix.app.ui.AppViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain callback is expected.
 */
internal class ReminderSaveAction(
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val vm: AppViewModel,
    private val slots: SnapshotStateList<ReminderSlot>,
    private val context: Context,
    private val enabled: MutableState<Boolean>,
    private val quietStart: MutableState<String>,
    private val quietEnd: MutableState<String>,
    private val nextAt: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        saving.value = true
        message.value = ""
        scope.launch {
            try {
                val data = vm.repo.saveReminder(enabled.value, quietStart.value, quietEnd.value, slots)
                // Clearing before adding makes the list hold exactly the returned slots.
                slots.clear()
                slots.addAll(data.slots)
                // This runs only after the save succeeds, so a failed save leaves scheduling
                // unchanged.
                ReminderScheduler.sync(context, data)
                refreshNext(context, nextAt)
                message.value = "已保存"
            } catch (e: Exception) {
                message.value = "保存失败：${e.message ?: "请重试"}"
            } finally {
                // This runs on success and on failure, so the saving flag is always reset.
                saving.value = false
            }
        }
    }
}
