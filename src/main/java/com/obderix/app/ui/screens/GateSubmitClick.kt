/*
 * Submits a gate answer: it sets the submitting and submitted flags, then launches a coroutine
 * that sends the token, the answer and the elapsed milliseconds to the repository and writes the
 * result into shared Compose state.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.GateQuestion
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Button click: submit gate answer to backend and process result */
internal class GateSubmitClick(
    private val scope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val submitted: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val gate: GateQuestion,
    private val startedAt: Long,
    private val answer: MutableState<String>,
    private val passed: MutableState<Boolean>,
    private val remainingAttempts: MutableState<Int>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching so the label shows the checking text at once; the finally block
        // clears it even on failure.
        submitting.value = true
        submitted.value = true
        scope.launch {
            try {
                // Elapsed time is now minus startedAt, for example 4500 - 1000 = 3500 ms.
                val res = vm.repo.gateSubmit(
                    gate.token,
                    answer.value,
                    System.currentTimeMillis() - startedAt,
                )
                passed.value = res.passed
                remainingAttempts.value = res.remainingAttempts
                message.value = when {
                    res.passed -> "回答正确，门禁已解除"
                    res.lockedUntil != null -> "尝试次数用完，已锁定"
                    else -> "回答错误，请再试一次"
                }
                // Only a passing answer clears the field, so a wrong answer stays editable.
                if (res.passed) answer.value = ""
            } catch (e: Exception) {
                // On failure, passed and remainingAttempts keep their previous values.
                message.value = "提交失败：" + (e.message ?: "请重试")
            } finally {
                submitting.value = false
            }
        }
    }
}
