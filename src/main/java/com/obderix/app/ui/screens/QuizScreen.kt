/*
 * Runs a daily quiz screen through loading, an intro, answering with a countdown, and submission.
 * QuizScreen keeps every piece of state in remembered Compose holders and passes the holders
 * themselves to loadQuiz, beginQuiz and the action objects, so their writes trigger recomposition.
 * On first composition loadQuiz fetches the quiz info and, when that info carries a session, calls
 * beginQuiz at once; beginQuiz fetches the session, seeds the countdown and sets started. A keyed
 * effect then ticks the countdown once per second and submits at zero, and submitQuiz sends one
 * entry per question and reports through callbacks.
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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.ApiException
import com.obderix.app.data.QuizInfo
import com.obderix.app.data.QuizResult
import com.obderix.app.data.QuizSession
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.ErrorBox
import com.obderix.app.ui.components.LoadingBox
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.Pill
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.brandSoft
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.success
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun QuizScreen(vm: AppViewModel) {
    // Each state is kept both as a holder and as a delegated var, so the composable reads and
    // writes plain values while the helpers get the holder.
    val infoState = remember { mutableStateOf<QuizInfo?>(null) }; var info by infoState
    val errState = remember { mutableStateOf("") }; var err by errState
    val sessionState = remember { mutableStateOf<QuizSession?>(null) }; var session by sessionState
    val startedState = remember { mutableStateOf(false) }; var started by startedState
    val loadingState = remember { mutableStateOf(true) }; var loading by loadingState
    val startingState = remember { mutableStateOf(false) }; var starting by startingState
    val resultMsgState = remember { mutableStateOf("") }; var resultMsg by resultMsgState
    val curState = remember { mutableIntStateOf(0) }; var cur by curState
    // Keyed by question id, since submitQuiz looks answers up by each question's id; as a snapshot
    // map, a change to it refreshes the answered count below.
    val answers = remember { mutableStateMapOf<Int, String>() }
    val remainState = remember { mutableIntStateOf(0) }; var remainSec by remainState
    val submittingState = remember { mutableStateOf(false) }; var submitting by submittingState
    // Holds the wall-clock millis set by beginQuiz; it has no delegated var because the screen
    // never reads it itself.
    val startedAtState = remember { mutableStateOf(0L) }
    val scope = rememberCoroutineScope()

    // A local suspend function that captures the holders, shared by the first-entry effect and the
    // error box's retry.
    suspend fun load() = loadQuiz(vm, loadingState, errState, infoState, startingState, sessionState, remainState, startedAtState, startedState)
    val start = QuizStartAction(scope, vm, startingState, errState, sessionState, remainState, startedAtState, startedState)
    // Keyed on Unit, so this runs once each time the screen enters composition.
    LaunchedEffect(Unit) { load() }

    // Countdown ticker
    LaunchedEffect(session, remainSec) {
        // started is read but is not a key; beginQuiz sets it in the same step as session and
        // remaining, so the relaunch those writes cause already sees it true.
        if (started && session != null && remainSec > 0) {
            delay(1000)
            // Changing a key cancels this run and launches the next, which forms the loop: 600
            // becomes 599 after one second and so on, and at 0 the guard above stops it.
            remainSec--
            if (remainSec == 0 && !submitting) {
                // The submit button's own action: it sets submitting before its launch, so that a
                // relaunch of this effect, or the button, cannot start a second submission while
                // this one runs, and on success it shows the result.
                QuizSubmitAction(scope, submittingState, vm, session!!, answers, startedAtState, resultMsgState)()
            }
        }
    }

    // The body picks one view in order: loading, intro before a start, error after a start, then
    // the current question.
    PageScaffold("每日小测", onBack = vm::back) { pad ->
        if (loading) { LoadingBox(Modifier.padding(pad)); return@PageScaffold }
        if (!started) {
            val inf = info
            if (inf == null) {
                // Retry relaunches the whole load in the screen's scope.
                ErrorBox(err.ifBlank { "暂无小测" }, { scope.launch { load() } }, Modifier.padding(pad))
                return@PageScaffold
            }
            // A start error takes precedence over a result message in the intro.
            QuizIntro(inf, starting, if (err.isBlank()) resultMsg else err, start, QuizBackAction(vm), Modifier.padding(pad)); return@PageScaffold
        }
        val s = session
        // After a start, an error or a missing session shows a box whose retry runs the start
        // again, not the load.
        if (err.isNotBlank() || s == null) { ErrorBox(err.ifBlank { resultMsg.ifBlank { "暂无小测" } }, start, Modifier.padding(pad)); return@PageScaffold }
        // With cur out of range, such as a session with no questions, nothing is drawn.
        val q = s.questions.getOrNull(cur) ?: return@PageScaffold
        Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Top bar
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // cur is zero-based and shown one-based; the total comes from the session, not
                // from the questions list.
                Pill("第 ${cur + 1}/${s.total} 题")
                Spacer(Modifier.weight(1f))
                // For example 125 seconds gives mm 2 and ss 5, shown as 2:05; below 60 seconds the
                // text turns to the danger color.
                val mm = remainSec / 60; val ss = remainSec % 60
                Text("剩余 $mm:${ss.toString().padStart(2, '0')}", color = if (remainSec < 60) danger else muted, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(progress = QuizProgressFraction(s, curState), modifier = Modifier.fillMaxWidth().height(6.dp), color = brand, trackColor = brandSoft)

            Spacer(Modifier.height(18.dp))
            SectionCard { QuizQuestionBody(q, answers)() }
            Spacer(Modifier.height(16.dp))
            // Nav
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(PreviousQuestionAction(curState), enabled = cur > 0, modifier = Modifier.weight(1f)) { Text("上一题") }
                // Only the last index, total minus 1, gets the submit button: with total 6, cur 0
                // to 4 shows next and cur 5 shows submit.
                if (cur < s.total - 1) {
                    Button(NextQuestionAction(curState), modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = brand)) { Text("下一题") }
                } else {
                    Button(
                        QuizSubmitAction(scope, submittingState, vm, s, answers, startedAtState, resultMsgState),
                        enabled = !submitting, modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = success)
                    ) { QuizSubmitLabel(submittingState) }
                }
            }
            if (resultMsg.isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(resultMsg, color = danger, fontSize = 13.sp) }

            Spacer(Modifier.height(20.dp))
            // Counts only questions that have an entry in the answers map.
            Text("已答 ${answers.size}/${s.total} 题", color = muted, fontSize = 12.sp)
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Stateless: it draws from the values and callbacks it is given and writes no state.
 */
@Composable
private fun QuizIntro(info: QuizInfo, starting: Boolean, error: String, onStart: () -> Unit, onBack: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        SectionCard {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (info.doneToday) "今天的小测已完成" else "准备好了吗？", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("语文 · 数学 · 英语，三科一起巩固", color = muted, fontSize = 13.sp)

                Spacer(Modifier.height(20.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(28.dp), verticalAlignment = Alignment.Top) {
                    // The question count is perSubject times the three subjects, so 4 per subject
                    // shows 12; zero or less falls back to 6, as the duration falls back to 10.
                    IntroMetric((if (info.perSubject > 0) (info.perSubject * 3) else 6).toString(), "题目")
                    IntroMetric((if (info.durationMin > 0) info.durationMin else 10).toString(), "分钟")
                    IntroMetric("3", "科目")
                }

                Spacer(Modifier.height(22.dp))
                // Enabled only when the quiz is due, not done today and not starting; the label
                // checks starting first, then done today, then not due.
                Button(
                    onClick = onStart, enabled = info.due && !info.doneToday && !starting,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = brand)
                ) { Text(if (starting) "出题中…" else if (info.doneToday) "今天已完成" else if (!info.due) "暂未到时间" else "开始小测", fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }

                Spacer(Modifier.height(10.dp))
                OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(14.dp)) { Text("返回首页") }
            }
        }
        if (error.isNotBlank()) { Spacer(Modifier.height(12.dp)); Text(error, color = danger, fontSize = 13.sp) }
        Spacer(Modifier.height(30.dp))
    }
}

/**
 * Shows a large value above a small label, centered in a column.
 */
@Composable private fun IntroMetric(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = brand, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(label, color = muted, fontSize = 12.sp)
    }
}

/**
 * Every question in the session is sent, with an empty string where it has no answer and a
 * constant 1000L as the third field. Any exception becomes a prefixed message for onError, onDone
 * runs only on success, and the finally clears submitting on both paths, after onDone has run.
 */
internal suspend fun submitQuiz(vm: AppViewModel, session: QuizSession, answers: Map<Int,String>, durationMs: Long, setSubmitting: (Boolean)->Unit, onDone: (QuizResult)->Unit, onError: (String)->Unit) {
    try {
        val qs = session.questions.map { Triple(it.id, answers[it.id].orEmpty(), 1000L) }
        val r = vm.repo.quizSubmit(session.sessionId, qs, durationMs)
        onDone(r)
    } catch (e: Exception) { onError("提交失败：${e.message ?: "请重试"}") }
    finally { setSubmitting(false) }
}

/**
 * Starts a session. The countdown starts from the server's durationSec. started turns true only
 * after quizStart succeeds, so a failed start leaves the intro showing with the error.
 */
internal suspend fun beginQuiz(vm: AppViewModel, starting: MutableState<Boolean>, error: MutableState<in String>, session: MutableState<QuizSession?>, remaining: MutableIntState, startedAt: MutableState<Long>, started: MutableState<Boolean>) {
    // The error is cleared before the call, so a stale message disappears while the start is in
    // progress.
    try {
        starting.value = true; error.value = ""
        val s = vm.repo.quizStart()
        session.value = s; remaining.intValue = s.durationSec; startedAt.value = System.currentTimeMillis(); started.value = true
    } catch (e: ApiException) { error.value = e.message }
    catch (e: Exception) { error.value = "开始小测失败：${e.message ?: "请重试"}" }
    finally { starting.value = false }
}

/**
 * Loads the quiz info and, when it carries a session, starts that session straight away, skipping
 * the intro's start button.
 */
internal suspend fun loadQuiz(vm: AppViewModel, loading: MutableState<Boolean>, error: MutableState<in String>, info: MutableState<QuizInfo?>, starting: MutableState<Boolean>, session: MutableState<QuizSession?>, remaining: MutableIntState, startedAt: MutableState<Long>, started: MutableState<Boolean>) {
    try {
        // loading stays true until the finally, including while beginQuiz runs, so the loading box
        // covers an immediate start.
        loading.value = true; error.value = ""
        val i = vm.repo.quizInfo()
        // The info is stored before the start, so if beginQuiz fails the intro can still show it
        // together with the error.
        info.value = i
        // beginQuiz catches its own exceptions, so the catches below see only failures of quizInfo
        // itself.
        if (i.session != null) beginQuiz(vm, starting, error, session, remaining, startedAt, started)
    } catch (e: ApiException) { error.value = e.message }
    catch (e: Exception) { error.value = "加载失败：${e.message ?: "请重试"}" }
    finally { loading.value = false }
}
