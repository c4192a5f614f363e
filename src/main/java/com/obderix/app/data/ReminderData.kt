/*
 * Holds reminder settings, with quiet hours, time slots and next trigger, as returned by
 * Repository.reminder and saveReminder.
 */
package com.obderix.app.data

data class ReminderData(
    val enabled: Boolean,
    val quietStart: String,
    val quietEnd: String,
    val slots: List<ReminderSlot>,
    val nextTriggerAt: String,
    val pushAvailable: Boolean,
)
