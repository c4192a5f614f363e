/*
 * Click handler that opens one task through openTask, bound to its view model and task.
 */
package com.obderix.app.ui.screens

import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel

class TodayScreenTaskAction(private val vm: AppViewModel, private val task: TaskItem) : () -> Unit {
    override fun invoke() { openTask(vm, task) }
}

/**
 * Returns the handler typed as a plain function.
 */
internal fun todayTaskClick(vm: AppViewModel, task: TaskItem): () -> Unit = TodayScreenTaskAction(vm, task)
