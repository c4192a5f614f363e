/*
 * Renders one course name as a small, semibold, muted label inside a lazy list item.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.ui.theme.muted

/**
 * Padding is set only on the start and top, which nudges the label slightly right and down within
 * the item.
 */
class TodayScreenCourseTitle(private val courseName: String) { @Composable fun LazyItemScope.Content() { Text(courseName, Modifier.padding(start = 2.dp, top = 6.dp), color = muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) } }
