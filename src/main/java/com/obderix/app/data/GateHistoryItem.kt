package com.obderix.app.data

/** 闸门历史记录 */
data class GateHistoryItem(
    val id: Int,
    val subject: String,
    val question: String,
    val passed: Boolean,
    val attempts: Int,
    val createdAt: String
)
