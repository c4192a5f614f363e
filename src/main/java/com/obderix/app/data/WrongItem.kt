/*
 * Flat record of a missed item, holding entry and question text beside its wrong count and
 * mastered flag.
 */
package com.obderix.app.data

data class WrongItem(
    val id: Int, val bizType: String, val bizId: Int, val source: String,
    val wrongCount: Int, val lastWrongAt: String, val mastered: Boolean,
    val entryTitle: String, val entryKind: String, val entryPhonetic: String,
    val entryMeaning: String, val questionText: String, val questionAnswer: String,
)
