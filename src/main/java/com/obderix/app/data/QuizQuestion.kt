/*
 * Holds a quiz question's subject, type, text, options and integer difficulty, with no field for
 * its answer.
 */
package com.obderix.app.data

data class QuizQuestion(val id: Int, val subject: String, val type: String, val q: String, val options: List<String>, val difficulty: Int)
