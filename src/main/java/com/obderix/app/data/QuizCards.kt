/*
 * Holds the optional lastScore, lastAt and avg7d summary values, each nullable and null by
 * default.
 */
package com.obderix.app.data

data class QuizCards(val lastScore: Double? = null, val lastAt: String? = null, val avg7d: Double? = null)
