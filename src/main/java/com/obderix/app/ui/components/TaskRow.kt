/*
 * Renders one tappable TaskItem row: a Pill with the practice label, the entry title, and a done
 * or to-do status at the end.
 */
package com.obderix.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.ink
import com.obderix.app.ui.theme.success

/** 一条任务：练习方式、标题，已完成的标“已完成”。 */
@Composable
fun TaskRow(task: TaskItem, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Pill(practiceLabel(task.practice))
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the title whatever width the pill and status leave. It is cut to one
        // line with an ellipsis so the status stays visible.
        Text(task.entry.title, Modifier.weight(1f), color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Only status 1 counts as done, in the success colour; every other value shows 去完成 in
        // brand.
        Text(if (task.status == 1) "已完成" else "去完成", color = if (task.status == 1) success else brand, fontSize = 12.sp)
    }
}

/**
 * Any practice code not listed, including an empty one, falls back to 背诵.
 */
private fun practiceLabel(practice: String): String = when (practice) {
    "dictation" -> "听写"
    "word" -> "单词"
    "write" -> "默写"
    "mixed" -> "综合"
    else -> "背诵"
}
