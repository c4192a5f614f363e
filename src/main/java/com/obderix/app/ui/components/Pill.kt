/*
 * Draws a short label as a capsule tag, by default brand text on brandSoft.
 */
package com.obderix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.brandSoft

@Composable
fun Pill(text: String, color: Color = brand, bg: Color = brandSoft) {
    // RoundedCornerShape(50) is a percentage, so each end is a full half circle whatever the text
    // length. TaskRow uses it for the practice label.
    Text(
        text,
        Modifier.background(bg, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = color, fontSize = 12.sp, fontWeight = FontWeight.Medium,
    )
}
