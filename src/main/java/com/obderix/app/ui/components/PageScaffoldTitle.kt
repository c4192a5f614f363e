package com.obderix.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun PageScaffoldTitle(title: String) {
    // The title is rendered as given, in SemiBold.
    Text(title, fontWeight = FontWeight.SemiBold)
}
