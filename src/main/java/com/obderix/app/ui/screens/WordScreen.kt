/*
 * Shows one vocabulary entry as a study card and records how well the learner remembered it.
 * WordScreen keeps the card's UI state in remembered holders, shares several of them with
 * WordScreenColumnContent and SubmitWordAction, and wires three rating buttons to a submission.
 * submitWord runs the repository call in the composition's coroutine scope and reports a busy flag
 * and a message back through a callback, so the screen can disable its buttons and show the
 * outcome. When a spelling score exists, the answer becomes a "spell" answer that carries that
 * score's accuracy and token instead of a plain "word" review.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.ScoreResult
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Speaker
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.PrimaryButton
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.success
import com.obderix.app.ui.theme.warning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun WordScreen(vm: AppViewModel, task: TaskItem) {
    val context = LocalContext.current
    // Speaker is remembered so that one instance survives recompositions. DisposableEffect(Unit)
    // runs once, and Compose disposes the result built by SpeakerDisposer when the screen leaves
    // composition.
    val speaker = remember { Speaker(context) }
    DisposableEffect(Unit) { SpeakerDisposer(speaker) }
    // Several states are kept as holder objects rather than only as delegated locals, because the
    // holders are passed to WordScreenColumnContent and SubmitWordAction, which read and write the
    // same values.
    val showMeaningState = remember { mutableStateOf(false) }
    var showMeaning by showMeaningState
    val spellingState = remember { mutableStateOf("") }
    val scoreState = remember { mutableStateOf<ScoreResult?>(null) }
    val score by scoreState
    val checkingState = remember { mutableStateOf(false) }
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    val messageState = remember { mutableStateOf("") }
    var message by messageState
    // This is taken once, on first composition, so the duration sent with an answer counts from
    // opening the screen rather than from the latest recomposition.
    val startedAt = remember { System.currentTimeMillis() }
    val scope = rememberCoroutineScope()
    val entry = task.entry
    // This is passed to speaker.speak together with the title. It is true for any course whose
    // lang is "en", and also for any entry whose kind is "word" whatever the course language is.
    val english = task.course.lang == "en" || entry.kind == "word"

    PageScaffold(title = "单词卡", onBack = { vm.back() }) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text(task.course.name, color = muted, fontSize = 12.sp)
            Spacer(Modifier.height(16.dp))

            SectionCard {
                Text(entry.title, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(10.dp))
                PrimaryButton("朗读", enabled = true, onClick = { speaker.speak(entry.title, english) })
            }
            Spacer(Modifier.height(16.dp))

            SectionCard {
                if (showMeaning) {
                    Text(entry.meaning, fontSize = 15.sp)
                } else {
                    PrimaryButton("显示释义", enabled = true, onClick = { showMeaning = true })
                }
            }
            Spacer(Modifier.height(16.dp))

            SectionCard {
                WordScreenColumnContent(spellingState, scoreState, messageState, checkingState, scope, vm, entry, speaker, english, showMeaningState)
            }

            Spacer(Modifier.height(18.dp))
            if (message.isNotBlank()) {
                // Only submitWord's failure text contains "失败", so only that outcome is shown in
                // the danger colour; both of its success texts are shown in success.
                Text(message, color = if (message.contains("失败")) danger else success, fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
            }
            Text("这次记得怎么样？", fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Each rating reads score at click time, because the delegated local goes through
                // scoreState on every access. These two buttons pass the results 0 and 2, while
                // the middle button uses SubmitWordAction and hands it the state holders directly.
                WordRating("不熟", Color(0xFFFFF1F0), danger, Modifier.weight(1f), submitting) {
                    submitWord(vm, task, 0, score, scope, startedAt) { busy, text -> submitting = busy; message = text }
                }
                WordRating("一般", Color(0xFFFFF7E6), warning, Modifier.weight(1f), submitting, SubmitWordAction(vm, task, scope, startedAt, scoreState, submittingState, messageState))
                WordRating("很熟", Color(0xFFEAF8EF), success, Modifier.weight(1f), submitting) {
                    submitWord(vm, task, 2, score, scope, startedAt) { busy, text -> submitting = busy; message = text }
                }
            }
            Spacer(Modifier.height(14.dp))
            // This button is disabled together with the ratings while submitting is true.
            PrimaryButton("返回今日任务", enabled = !submitting, onClick = { vm.back() })
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Builds a fixed-height button in the caller's colours. Because busy disables it, a submission
 * that is in flight blocks every rating until onState clears the flag.
 */
@Composable
private fun WordRating(title: String, bg: Color, fg: Color, modifier: Modifier, busy: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        enabled = !busy,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = bg, contentColor = fg)
    ) { Text(title, fontWeight = FontWeight.SemiBold) }
}

/**
 * Launches the answer in scope and reports through onState, first (true, "") and then (false,
 * message), whether the call succeeds or throws. Elapsed time is now minus startedAt: a screen
 * opened at 10000 ms and rated at 13500 ms sends 3500.
 */
fun submitWord(vm: AppViewModel, task: TaskItem, result: Int, score: ScoreResult?, scope: CoroutineScope, startedAt: Long, onState: (Boolean, String) -> Unit) {
    scope.launch {
        onState(true, "")
        try {
            // With a spelling score the answer is sent as "spell" with the score's accuracy and
            // token; without one it is a "word" answer that carries only the result and the
            // duration.
            val r = if (score != null) {
                vm.repo.answer(task.entry.id, result, "spell", System.currentTimeMillis() - startedAt, score.accuracy, score.scoreToken)
            } else {
                vm.repo.answer(task.entry.id, result, "word", System.currentTimeMillis() - startedAt)
            }
            // When r.queued is true the offline-saved text is shown instead of the recorded text.
            onState(false, if (r.queued) "已离线保存" else "已记录")
        } catch (e: Exception) { onState(false, "提交失败：" + (e.message ?: "请重试")) }
    }
}
