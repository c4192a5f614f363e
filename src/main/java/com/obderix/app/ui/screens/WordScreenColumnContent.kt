/*
 * Lays out the spelling area: a text field, a check button that asks the repository to score the
 * text in a coroutine, a button that shows the meaning and speaks it, and a verdict line. The
 * parts share state through the MutableState parameters. Typing clears score and message, checking
 * disables the check button while a request runs, and score decides whether the verdict line is
 * drawn.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obderix.app.data.Entry
import com.obderix.app.data.ScoreResult
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Speaker
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.brandSoft
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.success

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// WordScreen 的拼写区内容列：拼写输入、检查拼写与「看意思」按钮、
// 判分后的反馈文案。

@Composable
internal fun WordScreenColumnContent(
    spelling: MutableState<String>,
    score: MutableState<ScoreResult?>,
    message: MutableState<String>,
    checking: MutableState<Boolean>,
    scope: CoroutineScope,
    vm: AppViewModel,
    entry: Entry,
    speaker: Speaker,
    english: Boolean,
    showMeaning: MutableState<Boolean>
) {
    Column {
        Text("拼写检验", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        // Every edit clears the score and message, so a verdict never stays beside text it was not
        // given for.
        OutlinedTextField(
            spelling.value, { spelling.value = it; score.value = null; message.value = "" },
            Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None),
            shape = RoundedCornerShape(12.dp),
            singleLine = true,
            placeholder = { Text("输入你记住的拼写") }
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The button is enabled only for non-blank text with no check in flight, so input of
            // only spaces cannot be sent and double taps start one request.
            OutlinedButton({
                // Set before launching so the button disables at once; the finally block below
                // clears it on every outcome, including the early return.
                checking.value = true
                scope.launch {
                    // The server scores the spelling; a failed call shows its error instead.
                    try {
                        // The text is captured before the suspending call so it can be compared
                        // once the result arrives.
                        val text = spelling.value
                        val result = vm.repo.scoreSpelling(entry.id, text)
                        // An edit made while the check ran drops its verdict for the old text.
                        if (spelling.value != text) return@launch
                        // Storing the result makes the verdict line at the bottom appear.
                        score.value = result
                        // A pass shows a fixed message; a miss is told by the distance line below.
                        if (result.wordCorrect) message.value = "拼写通过"
                    } catch (e: Exception) {
                        // A null exception message falls back to a retry prompt.
                        message.value = "检查失败：" + (e.message ?: "请重试")
                    } finally {
                        checking.value = false
                    }
                }
            }, Modifier.weight(1f), enabled = spelling.value.isNotBlank() && !checking.value) {
                Text(if (checking.value) "判分中…" else "检查拼写")
            }
            Button({
                showMeaning.value = true
                // Speaks the entry's content, or its title when the content is blank, with the
                // english flag passed through to the speaker.
                speaker.speak(entry.content.ifBlank { entry.title }, english)
            }, Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = brandSoft, contentColor = brand)) {
                Text("看意思")
            }
        }
        // The verdict appears only after a check stores a result and disappears on the next edit,
        // since typing resets score to null.
        if (score.value != null) {
            Spacer(Modifier.height(10.dp))
            val s = score.value!!
            // toInt drops any fraction rather than rounding, so 0.879 shows as 87%.
            Text(
                if (s.wordCorrect) "拼写正确，准确率 ${(s.accuracy * 100).toInt()}%"
                else "还有差距，准确率 ${(s.accuracy * 100).toInt()}%（距离 ${s.distance}）",
                color = if (s.wordCorrect) success else danger, fontSize = 13.sp
            )
        }
    }
}
