/*
 * Groups statistics counters, each defaulting to zero, including today's progress and milliseconds
 * learned.
 */
package com.obderix.app.data

data class StatCards(
    val totalEntries: Int = 0,
    val mastered: Int = 0,
    val todayDone: Int = 0,
    val todayTotal: Int = 0,
    val streak: Int = 0,
    val learnedMsToday: Long = 0,
    val gateCountToday: Int = 0
)
