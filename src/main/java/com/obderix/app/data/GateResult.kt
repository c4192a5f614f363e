package com.obderix.app.data

/** 提交答案后的判分结果。 */
data class GateResult(
    val passed: Boolean,
    val remainingAttempts: Int,
    val lockedUntil: String?,
)
