/*
 * Shows a back button only when a back callback is given; with null, the navigation slot stays
 * empty.
 */
package com.obderix.app.ui.components

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun PageScaffoldNavIcon(onBack: (() -> Unit)?) {
    if (onBack != null) {
        IconButton(onClick = onBack) { BackIcon() }
    }
}
