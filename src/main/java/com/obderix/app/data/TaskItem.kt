/*
 * Immutable task record tying a Course and Entry to its status and sort order, with stage, dueAt
 * and lastResult defaulting when absent.
 */
package com.obderix.app.data

data class TaskItem(
    val id: Int,
    val taskType: Int,
    val practice: String,
    val status: Int,
    val sort: Int,
    val course: Course,
    val entry: Entry,
    val stage: Int = 0,
    val dueAt: String = "",
    val lastResult: Int = 0,
)
