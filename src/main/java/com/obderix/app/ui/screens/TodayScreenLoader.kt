/*
 * Wraps the Today screen load as a suspend function object: the constructor captures the view
 * model and seven mutable states, and each invocation passes all of them, in the same order, to
 * todayScreenLoad.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.GateData
import com.obderix.app.data.MeData
import com.obderix.app.data.QuizInfo
import com.obderix.app.data.TodayData
import com.obderix.app.ui.AppViewModel

internal class TodayScreenLoader(
    private val vm: AppViewModel,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val me: MutableState<MeData?>,
    private val fromCache: MutableState<Boolean>,
    private val today: MutableState<TodayData?>,
    private val quiz: MutableState<QuizInfo?>,
    private val gate: MutableState<GateData?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Nothing is launched here, so the caller must invoke from a coroutine, and any suspension
        // or exception passes straight through to it.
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
