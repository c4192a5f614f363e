/*
 * Turns a stop call into a no-argument function object that holds the recorder and six shared
 * states, which stopRecording receives on each invoke.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.ui.AudioRecorder
import java.io.File

internal class StopRecordingAction(
    private val recorder: AudioRecorder,
    private val recording: MutableState<Boolean>,
    private val recordStartedAt: MutableState<Long>,
    private val recordingMs: MutableState<Int>,
    private val recordFile: MutableState<File?>,
    private val audioMessage: MutableState<String?>,
    private val recordingId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        // Passes the holders rather than their values, so anything stopRecording writes is seen by
        // every composable that reads these states.
        stopRecording(
            recorder,
            recording,
            recordStartedAt,
            recordingMs,
            recordFile,
            audioMessage,
            recordingId
        )
    }
}
