/*
 * Submits a quiz from a click. It marks the form as submitting, then launches submitQuiz in the
 * given scope with the current answers and the elapsed time. On success it replaces the screen
 * with Main and then navigates to the result screen. The other callbacks write the submitting flag
 * and the message.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.obderix.app.data.QuizSession
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class QuizSubmitAction(
    private val scope: CoroutineScope,
    private val submitting: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val session: QuizSession,
    private val answers: SnapshotStateMap<Int, String>,
    private val startedAt: MutableState<Long>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // This is set on the click itself, before the coroutine starts, so the label switches at
        // once.
        submitting.value = true
        scope.launch {
            // answers.toMap() passes a copy, so edits made after this point do not reach the
            // submission.
            submitQuiz(
                vm,
                session,
                answers.toMap(),
                // Time spent on the quiz so far
                System.currentTimeMillis() - startedAt.value,
                { submitting.value = it },
                { res ->
                    vm.replace(Screen.Main)
                    vm.navigate(Screen.QuizResultScreen(res))
                },
                { message.value = it },
            )
        }
    }
}
