/*
 * Releases the player and then the recorder when the Compose effect that returns this object is
 * disposed, for example when it leaves composition or its keys change.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.obderix.app.ui.AudioPlayer
import com.obderix.app.ui.AudioRecorder

internal class ReleaseAudioOnDispose(
    private val player: AudioPlayer,
    private val recorder: AudioRecorder
) : DisposableEffectResult {
    override fun dispose() {
        player.release()
        recorder.release()
    }
}
