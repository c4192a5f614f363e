/*
 * Shows a dictation or recitation screen for one task entry: the learner types the entry's content
 * from memory or after hearing it spoken, submits it for grading, then can save the graded result.
 * Both public screens delegate to TextAnswerScreen, which owns all per-screen Compose state. The
 * play button passes shared MutableState objects to PlayDictationAction. The save button passes
 * the saving and error states to SaveClick. Every edit clears the current result, and late grades
 * for older text are dropped, so a shown result always matches the text in the field. firstLetters
 * and ScoreCard are helpers for the hint line and the graded breakdown.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.AppSettings
import com.obderix.app.data.Entry
import com.obderix.app.data.ScoreResult
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Speaker
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.purple
import com.obderix.app.ui.theme.success
import com.obderix.app.ui.theme.warning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Dictation mode hides the meaning line and the hints, offers playback, and grades with the
 * "dictation" mode.
 */
@Composable
fun DictationScreen(vm: AppViewModel, task: TaskItem) {
    TextAnswerScreen(vm, task, dictation = true)
}

/**
 * Recitation mode has no playback and grades with the "recite" mode. English entries get optional
 * translation and first-letter hints.
 */
@Composable
fun WriteScreen(vm: AppViewModel, task: TaskItem) {
    TextAnswerScreen(vm, task, dictation = false)
}

/** 默写 / 听写：输入答案后评分，可入库 */
@Composable
private fun TextAnswerScreen(vm: AppViewModel, task: TaskItem, dictation: Boolean) {
    val ctx = LocalContext.current
    // The Speaker is created once per screen instance and released by the dispose effect below
    // when the screen leaves composition.
    val speaker = remember { Speaker(ctx) }
    DisposableEffect(Unit) { onDispose { speaker.shutdown() } }
    val scope = rememberCoroutineScope()

    var answer by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<ScoreResult?>(null) }
    // Kept as a MutableState object, not only as a delegate, because SaveClick receives errState
    // and writes its messages into it. savingState and playing are kept the same way because they
    // too are handed to other code.
    val errState = remember { mutableStateOf("") }
    var err by errState
    var checking by remember { mutableStateOf(false) }
    val playing = remember { mutableStateOf(false) }
    val speaking by playing
    var showRef by remember { mutableStateOf(false) }
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    val startedAt = remember { System.currentTimeMillis() } // 进入页面的时间，用于计算用时

    // 英文关卡：可选显示中译与首字母提示
    val settings = remember { mutableStateOf(AppSettings()) }
    var showTrans by remember { mutableStateOf(false) }
    var showHint by remember { mutableStateOf(false) }
    // Settings load once. If the request throws, the defaults from AppSettings() stay in place and
    // playback uses them.
    LaunchedEffect(Unit) { runCatching { vm.repo.me().data.settings }.onSuccess { s -> settings.value = s } }

    val entry = task.entry
    // Either test suffices. An entry of kind "word" in a course whose lang is "zh" still counts as
    // English for hints and speech.
    val isEnglish = task.course.lang == "en" || entry.kind == "word"
    val ref = entry.content

    PageScaffold(title = if (dictation) "听写" else "默写", onBack = { vm.back() }) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        ) {
            Text(task.course.name, fontSize = 12.sp, color = muted)
            Spacer(Modifier.height(6.dp))
            Text(entry.title.ifBlank { "未命名" }, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // The meaning is shown only when writing from memory, never in dictation.
            if (entry.meaning.isNotBlank() && !dictation) {
                Spacer(Modifier.height(4.dp))
                Text(entry.meaning, fontSize = 13.sp, color = muted)
            }
            // 提示：中译 + 首字母
            if (!dictation && isEnglish) {
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The translation button appears only when there is a translation. Without it,
                    // the hint button's weight lets it fill the whole row.
                    if (entry.translation.isNotBlank()) {
                        OutlinedButton(onClick = { showTrans = !showTrans }, modifier = Modifier.weight(1f)) {
                            Text(if (showTrans) "收起中译" else "看中译", maxLines = 1)
                        }
                    }
                    OutlinedButton(onClick = { showHint = !showHint }, modifier = Modifier.weight(1f)) {
                        Text(if (showHint) "收起首字母" else "看首字母", maxLines = 1)
                    }
                }
                if (showTrans && entry.translation.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(entry.translation, fontSize = 13.sp, color = muted, lineHeight = 21.sp)
                }
                if (showHint) {
                    Spacer(Modifier.height(8.dp))
                    Text(firstLetters(entry.content), fontSize = 12.sp, color = muted, lineHeight = 20.sp)
                }
            }
            Spacer(Modifier.height(16.dp))

            if (dictation) {
                SectionCard {
                    Button(
                        onClick = PlayDictationAction(entry, scope, playing, settings, speaker, isEnglish), enabled = !speaking,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = purple),
                    ) { Text(if (speaking) "播放中…" else "▶ 点击播放（听清后输入）") }
                }
                Spacer(Modifier.height(14.dp))
            }

            // Every edit clears the result and any message, which hides the save button until the
            // new text is graded.
            OutlinedTextField(
                value = answer, onValueChange = { answer = it; result = null; err = "" },
                modifier = Modifier.fillMaxWidth().height(if (dictation) 150.dp else 220.dp),
                placeholder = {
                    Text(if (dictation) "听完后把内容写在这里…" else "不看原文，直接写出来…")
                },
                shape = RoundedCornerShape(14.dp),
            )
            Spacer(Modifier.height(12.dp))
            // The click copies the field into text before launching, so grading uses exactly the
            // submitted string. Reading answer inside the coroutine goes through the state
            // delegate, so the comparison sees the field as it is when grading returns.
            Button(
                onClick = {
                    checking = true
                    val mode = if (dictation) "dictation" else "recite"
                    val text = answer
                    scope.launch {
                        // checking is reset after both success and failure, which re-enables the
                        // submit button. An edit made while grading ran drops the old text's result.
                        runCatching { vm.repo.gradeOffline(text, ref, mode) }
                            .onSuccess { r -> if (answer == text) result = r }
                            .onFailure { err = "评分失败：" + (it.message ?: "网络异常") }
                        checking = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = answer.isNotBlank() && !checking,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brand),
            ) { Text(if (checking) "评分中…" else "提交评分") }

            // Copied into a local because a delegated var cannot be smart-cast. r is also the
            // exact result that the save action captures.
            val r = result
            if (r != null) {
                Spacer(Modifier.height(16.dp))
                // showRef lives here rather than in ScoreCard and is never set back to false, so
                // once the original is revealed it stays visible for later grades on this screen.
                ScoreCard(r, showRef, { showRef = true }, ref)
                Spacer(Modifier.height(12.dp))
                Button(
                    // Saves the graded result with its score token; editing the answer clears the
                    // result and hides this button.
                    onClick = SaveClick(scope, savingState, vm, entry, r, dictation, startedAt, errState),
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !saving,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = success),
                ) { Text(if (saving) "保存中…" else "入库并继续下一题") }
            }
            if (err.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                // Only messages containing "失败" are shown in red; the saved notices show in green.
                Text(err, color = if (err.contains("失败")) danger else success, fontSize = 13.sp)
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}

/** Dictation playback, run by the play button's PlayDictationAction. */
internal fun playDictation(
    entry: Entry,
    scope: CoroutineScope,
    playing: MutableState<Boolean>,
    settings: MutableState<AppSettings>,
    speaker: Speaker,
    isEnglish: Boolean,
) {
    val ref = entry.content
    // A blank reference returns before playing is set, so the play button stays enabled.
    if (ref.isBlank()) return
    playing.value = true
    // 听写按句分开播放；遍数由设置决定，限 1–3 遍
    val sentences = ref.split(Regex("[.。!！?？\\n]+")).map { it.trim() }.filter { it.isNotBlank() }
    scope.launch {
        // Settings are read once when playback starts, so a settings load that finishes
        // mid-playback does not change this run.
        val user = settings.value
        // For example, dictationPlays 5 gives three passes and 0 gives one.
        val plays = user.dictationPlays.coerceIn(1, 3)
        repeat(plays) { p ->
            sentences.forEachIndexed { i, s ->
                speaker.speak(s, isEnglish, user.ttsSpeed, i == 0)
                delay(user.dictationGapMs.toLong()) // 句间停顿
            }
            // The 800 ms pause separates passes and is skipped after the last one, so three passes
            // add two such pauses. The sentence gap still follows the final sentence.
            if (p < plays - 1) delay(800)
        }
        // Reset only after every pass has finished.
        playing.value = false
    }
}

/**
 * Builds the hint by keeping only the first character of each whitespace-separated word made of
 * Latin letters, apostrophes and hyphens plus optional trailing punctuation. Any other token
 * becomes a box. For "Don't stop, 2 go!" the result is "D s ▯ g". A lone "," also matches, with an
 * empty letter part, so it stays as ",".
 */
private fun firstLetters(text: String): String =
    text.split(Regex("\\s+")).filter { it.isNotBlank() }.joinToString(" ") { w ->
        when {
            w.matches(Regex("^[A-Za-z'’-]*[,.;:!?]*$")) -> w.take(1)
            else -> "▯"
        }
    }

@Composable
private fun ScoreCard(r: ScoreResult, showRef: Boolean, onReveal: () -> Unit, ref: String) {
    SectionCard {
        Column {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // If accuracy is fractional, toInt truncates, so 79.9 shows 79% in the danger
                // color while exactly 80 turns green.
                Text("准确率 ${r.accuracy.toInt()}%", fontSize = 17.sp, fontWeight = FontWeight.Bold,
                    color = if (r.accuracy >= 80) success else danger)
                Text("对 ${r.correct} · 漏 ${r.missing} · 错 ${r.wrong}", fontSize = 12.sp, color = muted)
            }
            Spacer(Modifier.height(10.dp))
            // Each graded sentence renders as one colored line followed by its own accuracy line.
            r.sentences.forEach { s ->
                Text(buildAnnotatedString {
                    s.tokens.forEach { (text, kind) ->
                        // 0 = 正确，1 = 接近，其余 = 错误
                        val c = when (kind) {
                            0 -> success
                            1 -> warning
                            else -> danger
                        }
                        withStyle(SpanStyle(color = c, fontWeight = FontWeight.Medium)) {
                            // A space follows every token, including the last, so each line ends
                            // with a trailing space.
                            append(text); append(" ")
                        }
                    }
                }, fontSize = 14.sp, lineHeight = 22.sp)
                // Per-sentence accuracy is truncated the same way as the total.
                Text("本句 ${s.accuracy.toInt()}%", fontSize = 11.sp, color = muted)
                Spacer(Modifier.height(8.dp))
            }
            // The original text stays hidden until the learner asks for it. onReveal flips the
            // caller's state, so the card only reflects that flag.
            if (!showRef) {
                OutlinedButton(onClick = onReveal, modifier = Modifier.fillMaxWidth()) { Text("查看原文") }
            } else {
                Text("原文", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp))
                Text(ref, fontSize = 14.sp, lineHeight = 22.sp)
            }
        }
    }
}
