package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlin.jvm.functions.Function3

/**
 * Icon and label for the play button. The label switches text while playing is true.
 */
internal class PlayButtonContent(private val playing: MutableState<Boolean>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        @Suppress("NAME_SHADOWING") val `$composer` = composer
        // Skip recomposition when nothing changed and the composer allows skipping
        if (changed and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(
                1369229994,
                changed,
                -1,
                "com.obderix.app.ui.screens.TextAnswerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextAnswerScreen.kt:169)"
            )
            // The icon keeps its own description, so the button still has an accessible name.
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = "播放",
                modifier = Modifier.size(18.dp),
                composer = `$composer`,
            )
            // Puts a 4dp gap between the 18dp icon and the label.
            Spacer(Modifier.size(4.dp), composer = `$composer`)
            // Reading playing here recomposes just this content when playback starts or stops.
            Text(
                text = if (playing.value) "播放中…" else "播放听写",
                composer = `$composer`,
            )
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // Reuses the icon, spacer and label emitted last time.
            `$composer`.skipToGroupEnd()
        }
    }
}
