/*
 * One sentence's reference, input, accuracy and token-to-integer pairs.
 */
package com.obderix.app.data

data class ScoreSentence(
    val ref: String,
    val input: String,
    val accuracy: Double,
    val tokens: List<Pair<String, Int>>
)
