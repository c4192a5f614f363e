/*
 * Carries a quiz session's id, status, start time and remaining seconds.
 */
package com.obderix.app.data

data class QuizSessionInfo(
    val id: Int,
    val status: String,
    val startedAt: String,
    val remainingSec: Int,
)
