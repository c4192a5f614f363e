/*
 * Click handler that halts speech first, then clears the playing flag so any label bound to it
 * reverts.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.obderix.app.ui.Speaker

internal class StopPlayingAction(
    private val speaker: Speaker,
    private val playing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        speaker.stop()
        playing.value = false
    }
}
