/*
 * Shows the play button's label, choosing between two texts from the shared playing flag.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.PlayLabel(playing: MutableState<Boolean>) {
    // Reading playing.value here makes the label recompose whenever the flag flips.
    Text(if (playing.value) "停止试听" else "试听录音")
}
