/*
 * Draws a 0.5 dp line in the theme's border colour between two rows in a card.
 */
package com.obderix.app.ui.components

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.obderix.app.ui.theme.border

/** 卡片内两行之间的细分隔线。 */
@Composable
fun RowDivider() {
    HorizontalDivider(thickness = 0.5.dp, color = border)
}
