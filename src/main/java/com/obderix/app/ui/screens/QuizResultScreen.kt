/*
 * Shows the outcome of a finished quiz as one scrolling page: a summary card with score, correct
 * count, time taken and per-subject tallies, then one card per answered question, then a button
 * back to today's task. QuizResultScreen receives the QuizResult and hands parts of it to two
 * stateless private composables that only read from it. All navigation goes through AppViewModel.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obderix.app.data.QuizAnswerResult
import com.obderix.app.data.QuizResult
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.Pill
import com.obderix.app.ui.components.PrimaryButton
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.components.subjectLabel
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.success
import kotlin.math.roundToInt

@Composable
fun QuizResultScreen(vm: AppViewModel, result: QuizResult) {
    // The back action swaps the current screen for Main and then selects tab 0.
    PageScaffold("小测结果", { vm.replace(Screen.Main); vm.selectTab(0) }) { pv ->
        Column(Modifier.padding(pv).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            SectionCard { QuizResultSummary(result) }
            Spacer(Modifier.height(16.dp))
            // Numbering is shifted to start at 1, and a spacer follows every card, including the
            // last one, which sets the gap above the button.
            result.answers.forEachIndexed { idx, answer -> AnswerCard(idx + 1, answer); Spacer(Modifier.height(10.dp)) }
            PrimaryButton("返回今日任务", onClick = { vm.backToTodayTask() })
            Spacer(Modifier.height(30.dp))
        }
    }
}

@Composable
private fun AnswerCard(idx: Int, answer: QuizAnswerResult) {
    SectionCard {
        Column {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("第 $idx 题", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                // The verdict text and its colour both come from the same correct flag, so they
                // cannot disagree.
                Text(if (answer.correct) "正确" else "错误", color = if (answer.correct) success else danger, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.height(6.dp))
            Text(answer.q, fontSize = 15.sp, lineHeight = 22.sp)
            Spacer(Modifier.height(8.dp))
            // A blank or whitespace-only answer is replaced by a placeholder, so an unanswered
            // question still shows a line here.
            Text("你的答案：${answer.userAnswer.ifBlank { "未作答" }}", color = if (answer.correct) success else danger, fontSize = 13.sp)
            Text("正确答案：${answer.answer}", color = brand, fontSize = 13.sp)
            // The explanation and its spacer are left out entirely when the explanation is blank,
            // so the card ends at the correct answer.
            if (answer.explain.isNotBlank()) { Spacer(Modifier.height(6.dp)); Text(answer.explain, color = muted, fontSize = 12.sp, lineHeight = 18.sp) }
        }
    }
}

/** 总分、答对题数、用时，以及每科答对/题数。 */
@Composable
private fun QuizResultSummary(result: QuizResult) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The score is rounded to the nearest whole point, with halves rounding up: 87.5 shows as
        // 88.
        Text("${result.score.roundToInt()} 分", color = brand, fontSize = 36.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // Integer division drops leftover milliseconds. For example, 125,900 ms becomes 125 s,
        // which the next line shows as 2 min 5 s.
        val sec = result.durationMs / 1000
        Text("答对 ${result.correct}/${result.total} 题 · 用时 ${sec / 60} 分 ${sec % 60} 秒", color = muted, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Pills appear in the iteration order of perSubject, each showing that subject's
            // correct count over its total.
            result.perSubject.forEach { (subject, s) -> Pill("${subjectLabel(subject)} ${s.correct}/${s.total}") }
        }
    }
}
