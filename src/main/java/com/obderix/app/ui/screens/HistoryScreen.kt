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
import com.obderix.app.ui.components.AppCard
import com.obderix.app.ui.components.ErrorBox
import com.obderix.app.ui.components.LoadingBox
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.pageBg

import kotlinx.coroutines.launch

@Composable
fun HistoryScreen(vm: AppViewModel) {
    var tab by remember { mutableIntStateOf(0) }
    var days by remember { mutableStateOf<List<HistoryDay>>(emptyList()) }
    var quizzes by remember { mutableStateOf<List<QuizHistoryItem>>(emptyList()) }
    var gates by remember { mutableStateOf<List<GateHistoryItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    suspend fun load() {
        loading = true
        error = ""
        try {
            // The three calls run one after another. If a later one throws, the earlier lists keep
            // their new data, but only the error box is shown.
            days = vm.repo.tasksHistory(7)
            quizzes = vm.repo.quizHistory().list
            gates = vm.repo.gateHistory().list
        } catch (exception: Exception) {
            // A null exception message falls back to a fixed text, so an error is never blank and
            // the error branch still shows.
            error = exception.message ?: "加载失败"
        } finally {
            // Cleared in finally so the retry button can call load() again after a failure.
            loading = false
        }
    }
    // The Unit key runs the load once when the screen enters composition. Recomposing or switching
    // tabs never refetches.
    LaunchedEffect(Unit) { load() }
    PageScaffold("学习历史", { vm.back() }) { inner ->
        Column(Modifier.padding(inner).fillMaxSize().background(pageBg)) {
            Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                HistoryTab("任务", tab == 0) { tab = 0 }
                HistoryTab("小测", tab == 1) { tab = 1 }
                HistoryTab("门禁", tab == 2) { tab = 2 }
            }
            when {
                // weight(1f) makes each state fill the height left under the tab row.
                loading -> LoadingBox(Modifier.weight(1f))
                // onClick is not a suspend lambda, so the retry runs in the screen's remembered
                // scope.
                error.isNotBlank() -> ErrorBox(error, { scope.launch { load() } }, Modifier.weight(1f))
                else -> LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    when (tab) {
                        0 -> items(days) { day ->
                            AppCard {
                                Text(day.date, fontWeight = FontWeight.SemiBold)
                                // Only is_completed == 1 counts as done. Any other value shows the
                                // open circle.
                                day.tasks.items.forEach { item ->
                                    Text("${if (item.is_completed == 1) "✓" else "○"} ${item.content}", color = muted)
                                }
                            }
                        }
                        1 -> items(quizzes) { item ->
                            AppCard {
                                Text(item.exam_date, fontWeight = FontWeight.SemiBold)
                                Text(item.weak_area, color = muted)
                                // A null score prints as 0.
                                Text("${item.total_score ?: 0}分 · ${item.level}", color = brand)
                            }
                        }
                        else -> items(gates) { item ->
                            AppCard {
                                // Any access_type other than "unlock", null included, shows as
                                // blocked in red.
                                Text(if (item.access_type == "unlock") "通过" else "拦截", fontWeight = FontWeight.SemiBold, color = if (item.access_type == "unlock") Color(0xFF16A34A) else Color(0xFFDC2626))
                                item.app_name?.let { Text(it, color = muted) }
                                // Any quiz_status other than "passed" reads as countdown finished.
                                // The time keeps at most its first 16 characters, and a null time
                                // prints nothing.
                                Text("${if (item.quiz_status == "passed") "小测通过" else "倒计时完成"} · ${item.access_time?.take(16) ?: ""}", color = muted)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun HistoryTab(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(label, Modifier.background(if (selected) brand else Color.White, RoundedCornerShape(20.dp)).clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 8.dp), color = if (selected) Color.White else muted, fontSize = 13.sp, fontWeight = FontWeight.Medium)
}
