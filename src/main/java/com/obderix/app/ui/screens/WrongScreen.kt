/*
 * Shows a filterable, paged list of wrong-answer items that can be selected, along with page
 * controls and a button that starts practice for the selected items. WrongScreen keeps all of its
 * state in remembered Compose holders. A LaunchedEffect keyed on type and page runs
 * reloadWrongScreen, which fetches from vm.repo and clears the selection. The filter pills and
 * page buttons only write type or page, and the effect then does the fetch. WrongPracticeScreen
 * lists practice tasks through WrongPracticeList.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.TaskItem
import com.obderix.app.data.WrongItem
import com.obderix.app.data.WrongPage
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.ErrorBox
import com.obderix.app.ui.components.LoadingBox
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.Pill
import com.obderix.app.ui.components.PrimaryButton
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.pageBg
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
     * Runs one reload against the captured state holders and does not use the scope argument.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        reloadWrongScreen(vm, selected, loading, error, type, page, data)
    }
}

// 重新加载当前类型、当前页的错题;换页或换类型时清空勾选。
internal suspend fun reloadWrongScreen(
    vm: AppViewModel,
    selected: SnapshotStateList<Int>,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    type: MutableState<String>,
    page: MutableState<Int>,
    data: MutableState<WrongPage>,
) {
    // Loading is set first, so the screen shows LoadingBox rather than a stale list or an old
    // error.
    loading.value = true
    error.value = ""
    // The selection is cleared on every reload, including a retry, because the ids picked from the
    // previous list may not appear in the new one.
    selected.clear()
    try {
        // If the fetch throws, data keeps its previous value and only error changes.
        data.value = vm.repo.wrongList(type.value, page.value)
    } catch (e: Exception) {
        // An exception with no message still produces non-blank text, so the error branch is
        // chosen.
        error.value = e.message ?: "加载失败"
    } finally {
        // Loading is cleared whether the fetch succeeded or threw.
        loading.value = false
    }
}

// 类型筛选:空串为全部。
private val wrongTypes = listOf("" to "全部", "entry" to "词条", "question" to "小测题")

@Composable
fun WrongScreen(vm: AppViewModel, modifier: Modifier = Modifier) {
    val selected = remember { mutableStateListOf<Int>() }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf("") }
    val type = remember { mutableStateOf("") }
    val page = remember { mutableStateOf(1) }
    // The initial page is empty, and because loading starts true, LoadingBox is shown until the
    // first fetch replaces this page.
    val data = remember { mutableStateOf(WrongPage(emptyList(), 1, 1, 0)) }
    val scope = rememberCoroutineScope()
    // A new reload object is built on each recomposition, but every one of them captures the same
    // remembered holders.
    val reload = WrongScreenLoadEffect(vm, selected, loading, error, type, page, data)
    // Changing type or page cancels any load still running and starts a new one. On first
    // composition, the effect loads the initial type at page 1.
    LaunchedEffect(type.value, page.value) { reload(this) }

    Column(modifier.fillMaxSize().background(pageBg).padding(horizontal = 16.dp)) {
        Row(Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("错题本", fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("共 ${data.value.total} 题", color = muted, fontSize = 12.sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for ((value, label) in wrongTypes) {
                // Choosing a filter also resets page to 1. For example, when on page 3, tapping a
                // filter reloads page 1 of the new type. Tapping the active pill while on page 1
                // changes neither key, so nothing reloads.
                Box(Modifier.clickable { type.value = value; page.value = 1 }) {
                    if (type.value == value) Pill(label, Color.White, brand) else Pill(label)
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        val list = data.value.list
        // Loading outranks error, and error outranks the list, so a failed reload hides the stale
        // list.
        when {
            loading.value -> LoadingBox(Modifier.weight(1f))
            // A retry runs in the composition scope rather than in the effect, so it is not tied
            // to the effect's keys.
            error.value.isNotBlank() -> ErrorBox(error.value, { scope.launch { reload(this) } }, Modifier.weight(1f))
            else -> LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val content = WrongItemContent(list, selected)
                // Rows are keyed by WrongItem id and keep their identity across reloads, and the
                // content type is always null.
                items(list.size, ItemKeyAt(WrongItemKey(), list), ItemContentTypeAt(NoContentType(), list)) { content(this, it) }
            }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Previous is disabled on page 1, so page never drops below 1.
            TextButton(onClick = { page.value -= 1 }, enabled = page.value > 1) { Text("上一页") }
            Text("${page.value}/${data.value.totalPages}", Modifier.weight(1f), color = muted, fontSize = 13.sp, textAlign = TextAlign.Center)
            // Next is disabled once page reaches the last loaded totalPages, as on page 3 of 3.
            TextButton(onClick = { page.value += 1 }, enabled = page.value < data.value.totalPages) { Text("下一页") }
        }
        // The label and enabled flag read selected, so they recompose as items are toggled.
        PrimaryButton("加练已选（${selected.size}）", enabled = selected.isNotEmpty()) {
            // The loader is given the selected list and the same error state that the list view
            // shows.
            scope.launch { WrongPracticeLoader(vm, selected, error).load() }
        }
        Spacer(Modifier.height(12.dp))
    }
}

/**
 * The card click and the checkbox both call toggle, so the checked state comes only from the
 * caller.
 */
@Composable
internal fun WrongRow(item: WrongItem, checked: Boolean, toggle: () -> Unit) {
    SectionCard(Modifier.clickable(onClick = toggle)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = checked, onCheckedChange = WrongRowToggle(toggle))
            Column(Modifier.weight(1f)) {
                // The entry title is shown, or the question text when the title is blank. The next
                // line falls back from meaning to answer in the same way.
                Text(item.entryTitle.ifBlank { item.questionText }, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(item.entryMeaning.ifBlank { item.questionAnswer }, color = muted, fontSize = 12.sp)
                // take(16) shows at most the first 16 characters of lastWrongAt and leaves shorter
                // strings whole.
                Text("错 ${item.wrongCount} 次 · ${item.lastWrongAt.take(16)}", color = muted, fontSize = 12.sp)
            }
        }
    }
}

@Composable
fun WrongPracticeScreen(vm: AppViewModel, tasks: List<TaskItem>) {
    // The back action calls vm.back(), and the scaffold's inner padding is applied before the
    // list's own 16 dp padding.
    PageScaffold("错题加练", { vm.back() }) { inner ->
        LazyColumn(
            Modifier.padding(inner).fillMaxSize().background(pageBg).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = WrongPracticeList(tasks, vm),
        )
    }
}
