/*
 * Bundles the student, settings, today's done/total counts, mastered count and streak.
 */
package com.obderix.app.data

data class MeData(
    val student: Student,
    val settings: AppSettings,
    val todayDone: Int,
    val todayTotal: Int,
    val mastered: Int,
    val streak: Int,
)
