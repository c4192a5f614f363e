/*
 * Loads practice questions for the selected ids and navigates to the practice screen when any come
 * back; thrown errors become text in errorState.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen

class WrongPracticeLoader(
    private val vm: AppViewModel,
    private val selected: SnapshotStateList<Int>,
    private val errorState: MutableState<String>,
) {
    suspend fun load() {
        try {
            // toList takes a plain copy of the snapshot list for the repository call.
            val questions = vm.repo.wrongPractice(selected.toList())
            // An empty result neither navigates nor sets an error.
            if (questions.isNotEmpty()) vm.navigate(Screen.WrongPractice(questions))
        } catch (e: Exception) {
            errorState.value = e.message ?: "加练加载失败"
        }
    }
}
