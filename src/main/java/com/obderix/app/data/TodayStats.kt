/*
 * Daily counters that all default to zero, so an empty day needs no arguments.
 */
package com.obderix.app.data

data class TodayStats(
    val total: Int = 0, val done: Int = 0, val remaining: Int = 0,
    val newCount: Int = 0, val review: Int = 0, val streak: Int = 0, val learnedMs: Long = 0,
    val gateCount: Int = 0,
)
