package com.obderix.app.ui.components

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** 卡片内两行之间的细分隔线。 */
@Composable
fun RowDivider() {
    HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFE7EBF3))
}
