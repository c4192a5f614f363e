/*
 * Holds one answered question: the user's answer, whether it was correct, the correct answer, the
 * explanation, and the question text and options.
 */
package com.obderix.app.data

data class QuizAnswerResult(val questionId: Int, val userAnswer: String, val correct: Boolean, val answer: String, val explain: String, val q: String, val options: List<String>)
