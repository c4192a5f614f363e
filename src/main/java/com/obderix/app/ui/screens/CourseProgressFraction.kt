/*
 * Maps a course's percent to a 0..1 fraction: 45 gives 0.45, 130 gives 1.
 */
package com.obderix.app.ui.screens

import com.obderix.app.data.CourseStat

internal class CourseProgressFraction(private val course: CourseStat) : () -> Float {
    override fun invoke(): Float = (course.percent / 100.0).toFloat().coerceIn(0f, 1f)
}
