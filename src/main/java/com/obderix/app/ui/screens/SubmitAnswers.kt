/*
 * Finishes a quiz by giving submitQuiz the current session, a copy of the answers and the elapsed
 * time, plus callbacks that set the submitting flag, open the result screen, or set the message
 * text.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.obderix.app.data.QuizSession
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen

/**
 * 提交作答：用时为当前时间减去开始时间；成功后回到主页并打开结果页。
 */
internal suspend fun submitAnswers(
    vm: AppViewModel, answers: SnapshotStateMap<Int, String>, sessionState: MutableState<QuizSession?>,
    startedAtState: MutableState<Long>, submittingState: MutableState<Boolean>,
    messageState: MutableState<String>,
) {
    // checkNotNull throws if no session is set. Elapsed time is wall-clock milliseconds: starting
    // at 1,000 and submitting at 61,000 gives 60,000.
    submitQuiz(vm, checkNotNull(sessionState.value), answers.toMap(),
        System.currentTimeMillis() - startedAtState.value,
        { submittingState.value = it },
        { res ->
            vm.replace(Screen.Main); vm.navigate(Screen.QuizResultScreen(res))
        },
        { messageState.value = it },
    )
}
