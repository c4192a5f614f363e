/*
 * Shows the day's study screen: a progress hero, optional parent-gate and daily-quiz cards, and
 * the day's tasks grouped by course. TodayScreen keeps all loaded data in remembered MutableState
 * holders. It passes those same holders to the loader, retry, header and refresh helpers, so
 * whichever helper writes them causes this list to recompose. todayScreenLoad fills the holders in
 * a fixed order (me, then today, then quiz and gate) and clears loading in its finally block.
 * openTask maps a task's practice type to a Screen and navigates there through the view model.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.ApiException
import com.obderix.app.data.GateData
import com.obderix.app.data.MeData
import com.obderix.app.data.QuizInfo
import com.obderix.app.data.TaskItem
import com.obderix.app.data.TodayData
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import com.obderix.app.ui.components.ErrorBox
import com.obderix.app.ui.components.LoadingBox
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.components.rememberInForeground
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.brandDark
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.pageBg
import com.obderix.app.ui.theme.success
import java.io.IOException

@Composable
fun TodayScreen(vm: AppViewModel, modifier: Modifier = Modifier) {
    // These holders survive recomposition through remember but are dropped when the screen leaves
    // composition. The helpers below mutate them directly instead of returning values.
    val loading = remember { mutableStateOf(true) }
    // A null or blank error means no error; only a non-blank message lets the screen consider
    // showing ErrorBox.
    val error = remember { mutableStateOf<String?>("") }
    val me = remember { mutableStateOf<MeData?>(null) }
    val fromCache = remember { mutableStateOf(false) }
    val today = remember { mutableStateOf<TodayData?>(null) }
    val quiz = remember { mutableStateOf<QuizInfo?>(null) }
    val gate = remember { mutableStateOf<GateData?>(null) }
    val scope = rememberCoroutineScope()

    // 回到前台时重新拉取今日数据
    val inForeground = rememberInForeground()
    // The effect is keyed on inForeground, so each change cancels the running block and starts a
    // new one. Only the switch to true loads, which also covers the first composition when the
    // screen starts in the foreground.
    LaunchedEffect(inForeground) { if (inForeground) TodayScreenLoader(vm, loading, error, me, fromCache, today, quiz, gate)() }

    // The spinner and the error box take over only while there is no today data. Once a list has
    // loaded, a reload or a failed refresh leaves the old list on screen and the error is not
    // shown.
    if (loading.value && today.value == null) { LoadingBox(modifier); return }
    if (!error.value.isNullOrBlank() && today.value == null) { ErrorBox(error.value.orEmpty(), TodayScreenRetry(scope, vm, loading, error, me, fromCache, today, quiz, gate), modifier); return }
    // This is reached without data only when loading is false and error is blank, in which case
    // nothing is drawn.
    val data = today.value ?: return

    LazyColumn(
        modifier = modifier.fillMaxSize().background(pageBg),
        contentPadding = PaddingValues(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Spacer(Modifier.height(6.dp))
            with(TodayScreenHeader(me, fromCache, scope, vm, loading, error, today, quiz, gate)) { Content() }
            if (fromCache.value) {
                // The offline hint appears when either me or today came from cache, because
                // todayScreenLoad ORs the two flags.
                Row(Modifier.clickable(onClick = refreshAction(scope, vm, loading, error, me, fromCache, today, quiz, gate)).padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Refresh, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(14.dp))
                    Text(" 当前为离线数据 · 点此刷新", color = MaterialTheme.colorScheme.primary, fontSize = 12.5.sp)
                }
            }
        }
        item { with(TodayScreenHero(data)) { Content() } }
        // 家长门激活时在今日任务上方单独显示一卡
        if (gate.value?.gateRequired == true && gate.value?.gate != null) {
            item { with(TodayScreenGateCard(vm, gate)) { Content() } }
        }
        // 每日小测：今日已完成、未到期且无进行中的答题单时不显示
        quiz.value?.let { q -> if (q.due || q.session != null || !q.doneToday) item { with(TodayScreenQuiz(quiz, vm)) { Content() } } }
        // groupBy keeps groups in the order each course name first appears in tasks. Tasks from
        // different courses that share a name land in one group.
        val groups = data.tasks.groupBy { it.course.name }
        // An empty task list also gives an empty map, so this placeholder is the only task item
        // rather than sitting beside group items.
        if (data.tasks.isEmpty()) item { EmptyTasks() }
        // Each course adds two list items: a title, and one item holding all of its tasks.
        groups.forEach { (name, tasks) ->
            item { with(TodayScreenCourseTitle(name)) { Content() } }
            item { with(TodayItemContent(tasks, vm)) { Content() } }
        }
        item { Footer() }
    }
}

@Composable
internal fun QuizCard(info: QuizInfo, onClick: () -> Unit) {
    // The whole card is the click target and has no disabled state, so onClick fires even when the
    // quiz is already done.
    SectionCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(44.dp).background(Color(0xFFE9F7EE), RoundedCornerShape(13.dp)), contentAlignment = Alignment.Center) { Text("测", color = success, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(if (info.doneToday) "今日小测已完成" else "每日小测", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(if (info.doneToday) "明天继续保持" else "语数英各 ${info.perSubject} 题 · ${info.durationMin} 分钟", color = muted, fontSize = 12.sp)
            }
            // An open session wins over doneToday for the label, but the colour follows doneToday
            // alone. For example, doneToday=true with a session reads 继续 in the muted colour.
            Text(if (info.session != null) "继续" else if (info.doneToday) "已完成" else "开始", color = if (info.doneToday) muted else brand, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
    }
}

@Composable
internal fun TodayHero(data: TodayData, streak: Int) {
    val total = data.stats.total
    val done = data.stats.done
    // The total > 0 guard keeps an empty day at 0f instead of dividing by zero; done=3 and total=4
    // give 0.75.
    val progress = if (total > 0) done.toFloat() / total else 0f
    Box(modifier = Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(brand, brandDark)), RoundedCornerShape(22.dp)).padding(20.dp)) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("今日进度", color = Color.White.copy(alpha = 0.82f), fontSize = 13.sp)
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text("$done", color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Bold)
                        Text(" / $total", color = Color.White.copy(alpha = 0.75f), fontSize = 16.sp, modifier = Modifier.padding(bottom = 6.dp))
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Box(modifier = Modifier.background(Color.White.copy(alpha = 0.18f), RoundedCornerShape(20.dp)).padding(horizontal = 12.dp, vertical = 5.dp)) {
                        // streak comes from the caller, not from data.stats.
                        Text("连续 $streak 天", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    }
                    Spacer(Modifier.height(8.dp))
                    Text("新学 ${data.stats.newCount} · 复习 ${data.stats.review}", color = Color.White.copy(alpha = 0.78f), fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(16.dp))
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)), color = Color.White, trackColor = Color.White.copy(alpha = 0.25f))
        }
    }
}

/**
 * Unknown practice values and mixed entries of any kind other than word or article both fall back
 * to Screen.Recite, so every task opens some screen.
 */
internal fun openTask(vm: AppViewModel, task: TaskItem) {
    // Example: practice "mixed" with entry.kind "article" goes to Screen.Write, while "mixed" with
    // "word" goes to Screen.Word.
    when (task.practice) {
        "dictation" -> vm.navigate(Screen.Dictation(task))
        "recite" -> vm.navigate(Screen.Recite(task))
        "word" -> vm.navigate(Screen.Word(task))
        "write" -> vm.navigate(Screen.Write(task))
        "mixed" -> when (task.entry.kind) {
            "word" -> vm.navigate(Screen.Word(task))
            "article" -> vm.navigate(Screen.Write(task))
            else -> vm.navigate(Screen.Recite(task))
        }
        else -> vm.navigate(Screen.Recite(task))
    }
}

/**
 * Loads me, then today, then the quiz and gate cards into the screen's state. me is fetched before
 * today, so if me throws, today is not refetched and keeps its previous value.
 */
internal suspend fun todayScreenLoad(vm: AppViewModel, loading: MutableState<Boolean>, error: MutableState<String?>, me: MutableState<MeData?>, fromCache: MutableState<Boolean>, today: MutableState<TodayData?>, quiz: MutableState<QuizInfo?>, gate: MutableState<GateData?>) {
    // Clearing error first means a retry hides the previous message while the new load runs.
    loading.value = true; error.value = ""
    try {
        // fromCache is overwritten from me alone and then only ORed with today's flag, so a true
        // left over from an earlier load does not linger.
        val meRes = vm.repo.me(); me.value = meRes.data; fromCache.value = meRes.fromCache
        val todayRes = vm.repo.today(); today.value = todayRes.data; fromCache.value = fromCache.value || todayRes.fromCache
        // 隔离子路由：任一子接口失败不拖垮今日主列表
        quiz.value = runCatching { vm.repo.quizInfo() }.getOrNull()
        gate.value = runCatching { vm.repo.gate() }.getOrNull()
    } catch (e: ApiException) {
        // Code 20004 is handed to vm.authExpired() and leaves error unchanged. Any other
        // ApiException shows its message; a null message becomes empty, which the screen treats as
        // no error.
        if (e.code == 20004) vm.authExpired() else error.value = e.message ?: ""
    } catch (e: IOException) {
        // Exception types other than these two propagate to the caller, but finally still clears
        // loading.
        error.value = "网络连接失败，请检查网络"   // 断网给明确提示，不静默
    } finally { loading.value = false }
}

@Composable
private fun EmptyTasks() {
    // This is the single task item when the list is empty.
    SectionCard { Text("今天没有任务，休息一下吧", color = muted, fontSize = 13.sp) }
}

@Composable
private fun Footer() {
    Text("每天背一点，坚持就是进步", Modifier.fillMaxWidth().padding(top = 4.dp), color = muted, fontSize = 12.sp, textAlign = TextAlign.Center)
}
