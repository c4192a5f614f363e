/*
 * Turns the Today screen reload into a plain no-argument callback for click handlers. Each
 * invocation launches a new coroutine in the given scope, and that coroutine calls todayScreenLoad
 * with the captured view model and seven states. refreshAction builds this callback, so the header
 * button and the offline banner share one reload path.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.GateData
import com.obderix.app.data.MeData
import com.obderix.app.data.QuizInfo
import com.obderix.app.data.TodayData
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The scope is what lets the non-suspending invoke start work, and every load it launches is tied
 * to that scope's lifetime.
 */
internal class TodayScreenRetry(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val me: MutableState<MeData?>,
    private val fromCache: MutableState<Boolean>,
    private val today: MutableState<TodayData?>,
    private val quiz: MutableState<QuizInfo?>,
    private val gate: MutableState<GateData?>,
) : () -> Unit {
    override fun invoke() {
        // Every call starts a separate coroutine, and nothing here checks loading first, so two
        // quick taps run two loads over the same states at once.
        scope.launch {
            todayScreenLoad(
                vm,
                loading,
                error,
                me,
                fromCache,
                today,
                quiz,
                gate,
            )
        }
    }
}

/** The header's refresh button and the offline banner reload through the same retry. */
internal fun refreshAction(
    scope: CoroutineScope, vm: AppViewModel, loading: MutableState<Boolean>, error: MutableState<String?>, me: MutableState<MeData?>,
    fromCache: MutableState<Boolean>, today: MutableState<TodayData?>, quiz: MutableState<QuizInfo?>, gate: MutableState<GateData?>,
): () -> Unit = TodayScreenRetry(scope, vm, loading, error, me, fromCache, today, quiz, gate)
