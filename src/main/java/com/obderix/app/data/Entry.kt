/*
 * Immutable record for one entry; apart from the Int id, every field is a String, audioUrl
 * included.
 */
package com.obderix.app.data

data class Entry(
    val id: Int,
    val title: String,
    val content: String,
    val kind: String,
    val phonetic: String,
    val meaning: String,
    val translation: String,
    val example: String,
    val audioUrl: String
)
