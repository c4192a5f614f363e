package com.obderix.app.data

/** 带来源标记的今日数据。 */
data class TodayResult(val data: TodayData, val fromCache: Boolean)
