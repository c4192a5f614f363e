package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obderix.app.data.WrongPage
import com.obderix.app.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

// 错题页 LaunchedEffect 的协程体:加载错题数据。
private class WrongScreenLoadEffect(
    private val vm: AppViewModel,
    private val selected: SnapshotStateList<Int>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val type: MutableState<String>,
    private val page: MutableState<Int>,
    private val data: MutableState<WrongPage>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is unused; the reload suspends in whatever coroutine invokes this and
     * writes results into the passed state holders.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        reloadWrongScreen(vm, selected, loading, error, type, page, data)
    }
}
