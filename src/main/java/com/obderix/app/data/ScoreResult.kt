/*
 * Holds one scoring outcome: overall accuracy and counts, per-sentence details, and a token with
 * its expiry.
 */
package com.obderix.app.data

data class ScoreResult(
    val accuracy: Double,
    val result: Int,
    val correct: Int,
    val missing: Int,
    val wrong: Int,
    val extra: Int,
    val sentences: List<ScoreSentence>,
    val scoreToken: String,
    val expiresIn: Long,
    val wordCorrect: Boolean = false,
    val distance: Int = 0
)
