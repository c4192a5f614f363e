/*
 * A total count and a correct count for one subject.
 */
package com.obderix.app.data

data class SubjectScore(val total: Int, val correct: Int)
