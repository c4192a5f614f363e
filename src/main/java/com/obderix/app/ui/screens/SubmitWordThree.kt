/*
 * Packages a submitWord call with the constant 3 as a no-argument function object, for use as an
 * event handler.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.ScoreResult
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

private class SubmitWordThree(
    private val vm: AppViewModel,
    private val task: TaskItem,
    private val scope: CoroutineScope,
    private val startedAt: Long,
    private val score: MutableState<ScoreResult?>,
    private val submitting: MutableState<Boolean>,
    private val message: MutableState<String>
): () -> Unit {
    override fun invoke() {
        // score.value is read on each invocation rather than at construction, and the callback
        // writes busy and text into Compose state for its readers.
        submitWord(vm, task, 3, score.value, scope, startedAt) { busy, text ->
            submitting.value = busy
            message.value = text
        }
    }
}
