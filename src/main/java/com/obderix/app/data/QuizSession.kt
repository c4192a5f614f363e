/*
 * Describes a started quiz session and its questions, as Repository.quizStart returns.
 */
package com.obderix.app.data

data class QuizSession(
    val sessionId: Int,
    val total: Int,
    val durationSec: Int,
    val startedAt: String,
    val questions: List<QuizQuestion>,
)
