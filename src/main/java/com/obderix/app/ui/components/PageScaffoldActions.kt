/*
 * Renders the caller's action content in place inside a row, adding no layout or state.
 */
package com.obderix.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PageScaffoldActions(actions: @Composable () -> Unit) {
    actions()
}
