/*
 * One reminder time with its own switch; saveReminder sends each slot as a JSON object.
 */
package com.obderix.app.data

data class ReminderSlot(val id: Int, val hour: Int, val minute: Int, val enabled: Boolean)
