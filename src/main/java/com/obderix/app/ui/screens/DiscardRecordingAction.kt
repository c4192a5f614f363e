/*
 * Packages a discard call as a no-argument function object that holds the player and the shared
 * recording states until it is invoked.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.ui.AudioPlayer
import java.io.File

internal class DiscardRecordingAction(
    private val player: AudioPlayer,
    private val playing: MutableState<Boolean>,
    private val recordFile: MutableState<File?>,
    private val recordingId: MutableState<Int?>,
    private val recordingMs: MutableState<Int>,
    private val audioMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Passes the state holders themselves rather than their values, so discardRecording reads
        // and writes whatever they hold at call time.
        discardRecording(
            player,
            playing,
            recordFile,
            recordingId,
            recordingMs,
            audioMessage
        )
    }
}
