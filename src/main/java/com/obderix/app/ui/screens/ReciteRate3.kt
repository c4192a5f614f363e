/*
 * Turns a call to rate with score 3 into a () -> Unit, so that a single object holds every
 * argument rate needs. Recording, playback, upload, submit and message flags are shared
 * MutableState holders, which lets rate update them in place. startedAt stays at the Long it had
 * when the callback was made.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.Entry
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.AudioPlayer
import com.obderix.app.ui.AudioRecorder
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** 评分按钮回调，以评分 3 调用 rate。 */
internal class ReciteRate3(private val player: AudioPlayer, private val scope: CoroutineScope, private val recording: MutableState<Boolean>, private val recorder: AudioRecorder, private val recordStartedAt: MutableState<Long>, private val recordingMs: MutableState<Int>, private val recordFile: MutableState<File?>, private val audioMessage: MutableState<String?>, private val recordingId: MutableState<Int?>, private val playing: MutableState<Boolean>, private val vm: AppViewModel, private val entry: Entry, private val startedAt: Long, private val submitting: MutableState<Boolean>, private val message: MutableState<String?>, private val uploading: MutableState<Boolean>) : () -> Unit {
    /**
     * Each call repeats the same rate call with score 3, which means it acts on the holders'
     * current values at that moment.
     */
    override fun invoke() = rate(player, scope, recording, recorder, recordStartedAt, recordingMs, recordFile, audioMessage, recordingId, playing, vm, entry, startedAt, submitting, message, uploading, 3)
}
