/*
 * One task entry within a history day, with type, status and course.
 */
package com.obderix.app.data

data class HistoryTask(
    val taskType: Int,
    val status: Int,
    val practice: String,
    val entryId: Int,
    val title: String,
    val courseName: String,
)
