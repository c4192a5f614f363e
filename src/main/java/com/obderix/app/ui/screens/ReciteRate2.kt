/*
 * Gives rate its score 2 through a no-argument callback, carrying the same player, recorder,
 * scope, view model, entry and MutableState holders as the other score callbacks. Only the
 * MutableState values can change after construction, because entry and startedAt are plain values
 * taken when the object is built.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.Entry
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.AudioPlayer
import com.obderix.app.ui.AudioRecorder
import java.io.File
import kotlinx.coroutines.CoroutineScope

/** 评分按钮回调，以评分 2 调用 rate。 */
internal class ReciteRate2(private val player: AudioPlayer, private val scope: CoroutineScope, private val recording: MutableState<Boolean>, private val recorder: AudioRecorder, private val recordStartedAt: MutableState<Long>, private val recordingMs: MutableState<Int>, private val recordFile: MutableState<File?>, private val audioMessage: MutableState<String?>, private val recordingId: MutableState<Int?>, private val playing: MutableState<Boolean>, private val vm: AppViewModel, private val entry: Entry, private val startedAt: Long, private val submitting: MutableState<Boolean>, private val message: MutableState<String?>, private val uploading: MutableState<Boolean>) : () -> Unit {
    /**
     * The only difference from ReciteRate1 and ReciteRate3 is the final literal, so a change to
     * rate's signature must touch all three.
     */
    override fun invoke() = rate(player, scope, recording, recorder, recordStartedAt, recordingMs, recordFile, audioMessage, recordingId, playing, vm, entry, startedAt, submitting, message, uploading, 2)
}
