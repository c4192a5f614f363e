package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.obderix.app.data.QuizSession
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 开始考试点击回调。 */
class QuizStartAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val starting: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val session: MutableState<QuizSession?>,
    private val remaining: MutableIntState,
    private val startedAt: MutableState<Long>,
    private val started: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Runs beginQuiz in a coroutine so the click handler returns at once; beginQuiz gets every
     * state holder it may update.
     */
    override fun invoke() {
        scope.launch { beginQuiz(vm, starting, error, session, remaining, startedAt, started) }
    }
}
