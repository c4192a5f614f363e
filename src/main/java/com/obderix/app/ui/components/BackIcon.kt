/*
 * Draws the auto-mirrored back arrow, which flips in right-to-left layouts, labeled for screen
 * readers.
 */
package com.obderix.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}
