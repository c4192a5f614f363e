package com.obderix.app.data

/** 闸门状态 */
data class GateData(
    val learnedMs: Long,
    val gateCount: Int,
    val gateRequired: Boolean,
    val gate: GateQuestion?,
    val lockedUntil: String?
)
