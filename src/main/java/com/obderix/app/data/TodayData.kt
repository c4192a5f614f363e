/*
 * Bundles a day label with that day's stats and its task list.
 */
package com.obderix.app.data

data class TodayData(val day: String, val stats: TodayStats, val tasks: List<TaskItem>)
