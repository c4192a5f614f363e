/*
 * Holds one quiz session's total, correct count, score, durationMs, status and its start and
 * finish times as strings.
 */
package com.obderix.app.data

data class QuizHistoryItem(val sessionId: Int, val total: Int, val correct: Int, val score: Double, val durationMs: Long, val status: String, val startedAt: String, val finishedAt: String)
