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
) : Function1<LazyListScope, Unit> {
    /**
     * Shows the count even when tasks is empty, reading 0.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item(key = null, contentType = null) {
            Text("共 ${tasks.size} 条，点击开始加练", modifier = Modifier.padding(start = 0.0.dp, top = 0.0.dp, end = 0.0.dp, bottom = 8.0.dp), color = muted, fontSize = 13.0.sp)
        }
        val list = tasks
        val vmLocal = vm
        // The key joins entry id and practice, so one entry listed with two practice values still
        // gets distinct keys, which the lazy list requires.
        scope.items(
            count = list.size,
            key = { idx -> "${list[idx].entry.id}-${list[idx].practice}" },
            contentType = { null },
        ) { idx ->
            val item = list[idx]
            // Card click and the row's own callback both open the same task.
            SectionCard(Modifier.clickable { openTask(vmLocal, item) }) {
                TaskRow(item, { openTask(vmLocal, item) })
            }
        }
    }
}
