package com.obderix.app.data

/** 一道闸门题：题目、选项、作答时限与最多尝试次数。 */
data class GateQuestion(
    val token: String,
    val subject: String,
    val difficulty: Int,
    val question: String,
    val options: List<String>,
    val timeoutSec: Int,
    val maxAttempts: Int,
)
