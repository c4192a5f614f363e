package com.obderix.app.data

/** 历史某天：该天任务数 / 已完成数 + 任务明细。 */
data class HistoryDay(
    val day: String,
    val total: Int,
    val done: Int,
    val tasks: List<HistoryTask>,
)
