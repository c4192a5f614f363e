/*
 * Packs a view model and four pieces of screen state together with a suspend load function, so the
 * whole can be passed around as one suspend function that takes a scope. Each call hands the
 * captured values to load in constructor order.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.CourseStat
import com.obderix.app.data.OverviewData
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

internal class StatsLoadAction(
    private val vm: AppViewModel,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val overview: MutableState<OverviewData?>,
    private val courses: MutableState<List<CourseStat>>,
    // The screen's local load function
    private val load: suspend (
        AppViewModel,
        MutableState<Boolean>,
        MutableState<String?>,
        MutableState<OverviewData?>,
        MutableState<List<CourseStat>>,
    ) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This runs in the caller's coroutine and suspends until load returns.
        load(vm, loading, error, overview, courses)
    }
}
