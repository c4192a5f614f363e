/*
 * Builds a submit callback that hands the current score to submitWord and copies each progress
 * report into the submitting flag and message text.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.obderix.app.data.ScoreResult
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel

import kotlinx.coroutines.CoroutineScope

// WordScreen 的提交回调：调用 submitWord 提交当前判分结果，
// 并在回调中更新提交中状态与提示文案。

internal fun SubmitWordAction(
    vm: AppViewModel,
    task: TaskItem,
    scope: CoroutineScope,
    startedAt: Long,
    score: MutableState<ScoreResult?>,
    submitting: MutableState<Boolean>,
    message: MutableState<String>
): () -> Unit {
    return {
        // score.value is read at each call rather than when the callback is built, so the latest
        // verdict is sent.
        submitWord(vm, task, 1, score.value, scope, startedAt) { sending, text ->
            submitting.value = sending
            message.value = text
        }
    }
}
