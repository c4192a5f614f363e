/*
 * Turns a start-quiz request into a plain function value: each call launches a coroutine in the
 * held scope that passes the view model and the shared Compose state holders to beginQuiz.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.obderix.app.data.QuizSession
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 在给定作用域中启动协程开始作答。
 */
internal class QuizBeginAction(
    private val scope: CoroutineScope, private val vm: AppViewModel,
    private val starting: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val session: MutableState<QuizSession?>,
    private val remaining: MutableIntState,
    private val startedAt: MutableState<Long>,
    private val started: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Returns at once because beginQuiz runs in the launched coroutine, so its state writes
        // arrive later, and calling this again launches another coroutine.
        scope.launch { beginQuiz(vm, starting, error, session, remaining, startedAt, started) }
    }
}
