/*
 * Draws one card of task rows inside a lazy list item, with each row's click handler built by
 * todayTaskClick from the view model and that task.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.GroupCard
import com.obderix.app.ui.components.RowDivider
import com.obderix.app.ui.components.TaskRow

internal class TodayItemContent(
    private val tasks: List<TaskItem>,
    private val vm: AppViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        GroupCard {
            tasks.forEachIndexed { index, item ->
                if (index > 0) RowDivider()
                TaskRow(item, onClick = todayTaskClick(vm, item))
            }
        }
    }
}
