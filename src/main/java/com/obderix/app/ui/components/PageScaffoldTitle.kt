package com.obderix.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun PageScaffoldTitle(title: String) {
    // Private, so only this file can call it; the title is rendered as given, in SemiBold.
    Text(title, fontWeight = FontWeight.SemiBold)
}
