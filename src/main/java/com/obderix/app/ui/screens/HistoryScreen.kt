/*
 * Shows a learning history screen with three tabs for tasks, quizzes and gates. HistoryScreen
 * keeps the selected tab and the three lists in remembered Compose state and fills all three lists
 * in one load pass when it first enters composition. It then shows a loading box, an error box
 * with retry, or a lazy list built by HistoryListContent from the state holders. Each row
 * composable draws one record inside a SectionCard.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obderix.app.data.GateHistoryItem
import com.obderix.app.data.HistoryDay
import com.obderix.app.data.QuizHistoryItem
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.ErrorBox
import com.obderix.app.ui.components.LoadingBox
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.components.subjectLabel
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.pageBg
import com.obderix.app.ui.theme.success

import kotlinx.coroutines.launch

@Composable
fun HistoryScreen(vm: AppViewModel) {
    // The tab index is 0, 1 or 2, set by the tab chips below. These state objects stay as vals so
    // they can be passed to HistoryListContent as holders, while the delegated vars on the next
    // lines read and write the same state.
    val tabState = remember { mutableIntStateOf(0) }
    val daysState = remember { mutableStateOf<List<HistoryDay>>(emptyList()) }
    val quizzesState = remember { mutableStateOf<List<QuizHistoryItem>>(emptyList()) }
    val gatesState = remember { mutableStateOf<List<GateHistoryItem>>(emptyList()) }
    var tab by tabState; var days by daysState; var quizzes by quizzesState; var gates by gatesState
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // The fetches run in order: seven days of tasks, then quizzes, then gates. If one throws, the
    // lists not yet reached keep their earlier values, and the error is the exception message or
    // the fallback text. The finally block always clears loading, so the spinner never stays up
    // after a failure.
    suspend fun load() {
        loading = true
        error = ""
        try {
            days = vm.repo.tasksHistory(7)
            quizzes = vm.repo.quizHistory().list
            gates = vm.repo.gateHistory().list
        } catch (exception: Exception) {
            error = exception.message ?: "加载失败"
        } finally {
            loading = false
        }
    }
    // The Unit key makes this run once per entry into composition and not on each recomposition.
    LaunchedEffect(Unit) { load() }
    PageScaffold("学习历史", { vm.back() }) { inner ->
        Column(Modifier.padding(inner).fillMaxSize().background(pageBg)) {
            Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                HistoryTab("任务", tab == 0) { tab = 0 }
                HistoryTab("小测", tab == 1) { tab = 1 }
                HistoryTab("门禁", tab == 2) { tab = 2 }
            }
            when {
                // weight(1f) lets each of the three states fill the height left below the tab row.
                loading -> LoadingBox(Modifier.weight(1f))
                // The click handler is not a suspend context, so retry launches load in the
                // screen's scope, which is cancelled when the screen leaves composition.
                error.isNotBlank() -> ErrorBox(error, { scope.launch { load() } }, Modifier.weight(1f))
                else -> LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = HistoryListContent(tabState, daysState, quizzesState, gatesState))
            }
        }
    }
}

@Composable
private fun HistoryTab(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip has a brand background with white text, and an unselected one has a white
    // background with muted text.
    Text(label, Modifier.background(if (selected) brand else Color.White, RoundedCornerShape(20.dp)).clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 8.dp), color = if (selected) Color.White else muted, fontSize = 13.sp, fontWeight = FontWeight.Medium)
}

@Composable
internal fun HistoryDayRow(day: HistoryDay) {
    SectionCard {
        // The header pairs the day with a done count over the total, for example 3/5.
        Text("${day.day} · ${day.done}/${day.total}", fontWeight = FontWeight.SemiBold)
        // Only status == 1 counts as done. Any other value shows the open circle.
        day.tasks.forEach { item ->
            Text("${if (item.status == 1) "✓" else "○"} ${item.title}", color = muted)
        }
    }
}

@Composable
internal fun QuizHistoryRow(item: QuizHistoryItem) {
    SectionCard {
        // An unfinished quiz has a blank finishedAt, so its startedAt is shown instead, cut to 16
        // characters.
        Text(item.finishedAt.ifBlank { item.startedAt }.take(16), fontWeight = FontWeight.SemiBold)
        Text("答对 ${item.correct}/${item.total}", color = muted)
        // If score has a fraction, toInt drops it, so 87.9 shows as 87分.
        Text("${item.score.toInt()}分", color = brand)
    }
}

@Composable
internal fun GateHistoryRow(item: GateHistoryItem) {
    SectionCard {
        // One passed flag chooses both the label and the success or danger color.
        Text(if (item.passed) "通过" else "未通过", fontWeight = FontWeight.SemiBold, color = if (item.passed) success else danger)
        Text("${subjectLabel(item.subject)} · ${item.question}", color = muted)
        // The time keeps at most its first 16 characters.
        Text(item.createdAt.take(16), color = muted)
    }
}
