/*
 * Builds a click handler that marks saving right away and then records the answer in a coroutine
 * on scope; the screen reads message and saving back.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.Entry
import com.obderix.app.data.ScoreResult
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** “保存结果并返回”按钮的 onClick：置保存中 → 协程里调 vm.repo.answer → 显示“已保存/已离线保存”或错误，
 * 在线成功时 vm.back()；离线入队（queued）则留在本屏提示补传。finally 里复位保存中。 */
fun SaveClick(
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    vm: AppViewModel,
    entry: Entry,
    result: ScoreResult,
    dictation: Boolean,
    startedAt: Long,
    message: MutableState<String>,
): () -> Unit = {
    saving.value = true
    scope.launch {
        try {
            // The duration sent is now minus startedAt at save time: for example, starting at 1000
            // and saving at 46000 gives 45000.
            val outcome = vm.repo.answer(
                entry.id, result.result, if (dictation) "dictation" else "write",
                System.currentTimeMillis() - startedAt, result.accuracy, result.scoreToken,
            )
            message.value = if (outcome.queued) "已离线保存，联网后补传" else "已保存，返回今日任务"
            if (!outcome.queued) vm.back()
        } catch (e: Exception) {
            message.value = "保存失败：${e.message ?: "请重试"}"
        } finally {
            // Runs after success, queueing or failure alike, so the button label returns to its
            // idle text.
            saving.value = false
        }
    }
}
