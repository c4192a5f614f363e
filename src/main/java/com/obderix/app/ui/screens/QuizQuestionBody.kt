/*
 * Renders one quiz question as a composable: a subject label, the prompt, then either tappable
 * choice rows or a free-text field. Answers live in a shared snapshot map keyed by question id.
 * Writes from SelectAnswer or SetAnswer therefore recompose this view and any other reader of the
 * map. Choice answers are stored as option letters, text answers as typed.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.QuizQuestion
import com.obderix.app.ui.components.subjectLabel
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.brandSoft
import com.obderix.app.ui.theme.ink
import com.obderix.app.ui.theme.muted

/** 当前题渲染：题干 + （选择题选项 / 填空输入框） */
class QuizQuestionBody(
    private val question: QuizQuestion,
    private val answers: SnapshotStateMap<Int, String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
    Column {
        Text(subjectLabel(question.subject), color = brand, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        Text(question.q, fontSize = 19.sp, fontWeight = FontWeight.Medium, lineHeight = 28.sp)
        Spacer(Modifier.height(16.dp))

        // A question typed as choice but with no options falls back to the text field, so it can
        // still be answered.
        if (question.type == "choice" && question.options.isNotEmpty()) {
            question.options.forEachIndexed { i, opt ->
                val label = ('A' + i).toString()
                // Selection is derived from the stored letter on each recomposition, so at most
                // one row per question shows as selected.
                val selected = answers[question.id] == label
                // Padding before the background spaces the rows apart. Padding after clickable
                // pads the content inside the tinted, tappable area.
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 5.dp)
                        .background(if (selected) brandSoft else Color(0xFFF8FAFF), RoundedCornerShape(12.dp))
                        .clickable(onClick = SelectAnswer(answers, question, label))
                        .padding(horizontal = 14.dp, vertical = 13.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        label,
                        Modifier.size(24.dp),
                        color = if (selected) brand else muted,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(opt, color = if (selected) brand else ink, fontSize = 15.sp)
                }
            }
        } else {
            // An empty field is shown when the map has no entry for this question.
            OutlinedTextField(
                value = answers[question.id] ?: "",
                onValueChange = SetAnswer(answers, question),
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("输入你的答案") },
                shape = RoundedCornerShape(12.dp),
            )
        }
    }
}
}
