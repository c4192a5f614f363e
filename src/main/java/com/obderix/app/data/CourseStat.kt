package com.obderix.app.data

/** 某课学习进度 */
data class CourseStat(val id: Int, val name: String, val total: Int, val mastered: Int, val percent: Double)
