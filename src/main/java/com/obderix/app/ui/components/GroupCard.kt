/*
 * Lays out a full-width white column with 16 dp rounded corners.
 */
package com.obderix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** 白底圆角卡片，把一门课的任务行放在一起。 */
@Composable
fun GroupCard(content: @Composable ColumnScope.() -> Unit) {
    // Takes no modifier, so the 14 dp side insets and 4 dp vertical insets are fixed. Rows such as
    // TaskRow add their own vertical padding.
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(16.dp)).padding(horizontal = 14.dp, vertical = 4.dp), content = content)
}
