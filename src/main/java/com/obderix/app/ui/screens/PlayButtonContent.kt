/*
 * Draws the inside of a play button: an 18dp play icon with a spoken description, a 4dp gap, then
 * a status text.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PlayButtonContent(private val playing: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "播放",
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.size(4.dp))
        // Reading playing.value here recomposes the button as playback starts or stops, so the
        // text shows the in-progress wording while the flag is true.
        Text(
            text = if (playing.value) "播放中…" else "播放听写",
        )
    }
}
