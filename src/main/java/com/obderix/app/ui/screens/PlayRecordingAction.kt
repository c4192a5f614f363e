/*
 * Holds the player, the playing flag, the chosen file and the message state so that a single
 * invoke runs playRecording with all of them.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.ui.AudioPlayer
import java.io.File

internal class PlayRecordingAction(
    private val player: AudioPlayer,
    private val playing: MutableState<Boolean>,
    private val recordFile: MutableState<File?>,
    private val audioMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Each call passes the live state holders, not snapshots of their values.
        playRecording(player, playing, recordFile, audioMessage)
    }
}
