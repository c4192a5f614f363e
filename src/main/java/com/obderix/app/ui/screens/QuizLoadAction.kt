/*
 * Turns a load request into a plain function value: each call launches a coroutine in the held
 * scope that calls loadQuiz with the view model and the state holders for loading, error, info,
 * starting, session, remaining time, start time and started flag.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.obderix.app.data.QuizInfo
import com.obderix.app.data.QuizSession
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 在给定作用域中启动协程加载测验状态。
 */
internal class QuizLoadAction(
    private val scope: CoroutineScope, private val vm: AppViewModel,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val info: MutableState<QuizInfo?>,
    private val starting: MutableState<Boolean>,
    private val session: MutableState<QuizSession?>,
    private val remaining: MutableIntState,
    private val startedAt: MutableState<Long>,
    private val started: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The same holder objects given to the constructor are passed on, so Compose code reading
        // them sees whatever loadQuiz writes.
        scope.launch { loadQuiz(vm, loading, error, info, starting, session, remaining, startedAt, started) }
    }
}
