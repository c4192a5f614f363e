/*
 * Holds the graded outcome of a submitted quiz, which Repository.quizSubmit returns.
 */
package com.obderix.app.data

data class QuizResult(
    val sessionId: Int,
    val total: Int,
    val correct: Int,
    val score: Double,
    val durationMs: Long,
    val perSubject: Map<String, SubjectScore>,
    val answers: List<QuizAnswerResult>,
)
