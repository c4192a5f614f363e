/*
 * Emits the fixed retry text inside a row scope, with no styling of its own.
 */
package com.obderix.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.RetryLabel() {
    Text("重试")
}
