/*
 * Builds a column with a rounded, 85 % opaque white fill and a 1 dp border in the theme's border
 * colour.
 */
package com.obderix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obderix.app.ui.theme.border

/** A translucent white card with a thin border; the caller sets the inner padding. */
@Composable
fun GlassCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    // padding(16.dp) comes before background, so it is an outer margin around the card, not space
    // inside it. Inner padding has to come from the content.
    Column(
        modifier.padding(16.dp).fillMaxWidth().background(Color.White.copy(alpha = 0.85f), shape).border(1.dp, border, shape),
        content = content,
    )
}
