/*
 * Fills a lazy list with a header line that gives the task count, followed by one card per task.
 * Keys are built from each task's entry id and practice value. The card's click and the row's own
 * callback both call openTask with the same view model and task.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.components.TaskRow
import com.obderix.app.ui.theme.muted

// 加练列表:顶部显示条数,下面每个任务一张可点击的卡片。
internal class WrongPracticeList(
    private val tasks: List<TaskItem>,
    private val vm: AppViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            Text("共 ${tasks.size} 条，点击开始加练", modifier = Modifier.padding(bottom = 8.dp), color = muted, fontSize = 13.sp)
        }
        // Keys join entry id and practice, so entry 7 with practice p gives "7-p". The same entry
        // under two practices gets two distinct keys, and LazyColumn requires every key to be
        // unique.
        scope.items(
            count = tasks.size,
            key = { idx -> "${tasks[idx].entry.id}-${tasks[idx].practice}" },
        ) { idx ->
            val item = tasks[idx]
            SectionCard(Modifier.clickable { openTask(vm, item) }) {
                TaskRow(item, { openTask(vm, item) })
            }
        }
    }
}
