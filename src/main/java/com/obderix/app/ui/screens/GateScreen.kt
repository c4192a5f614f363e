/*
 * Shows one quiz question that the learner must answer before browsing on, or a placeholder page
 * when there is no question. The chosen option, attempt count, result message, pass flag and
 * in-progress flag are remembered state local to this screen. submit hands all of these holders,
 * plus the start time, to GateSubmitClick, and the layout re-renders from whatever values they
 * hold. Both the back arrow and the continue button call vm.back.
 */
package com.obderix.app.ui.screens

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
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.GateData
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.success

@Composable
fun GateScreen(vm: AppViewModel, data: GateData) {
    val gate = data.gate
    // With no gate, only the placeholder is drawn, and the function returns before any of the
    // state below is remembered.
    if (gate == null) {
        PageScaffold("学习门禁", onBack = { vm.back() }) {
            Text("当前没有可用题目", color = muted, fontSize = 13.sp)
        }
        return
    }

    val answer = remember { mutableStateOf("") }
    val submitted = remember { mutableStateOf(false) }
    val passed = remember { mutableStateOf(false) }
    // Starts at the gate's full allowance, and the counter line shows it against maxAttempts, so a
    // gate allowing 3 first reads 3 / 3.
    val attemptsLeft = remember { mutableStateOf(gate.maxAttempts) }
    val message = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    // Taken once when the question first shows, so the elapsed time sent runs from then to the
    // submit tap. For example, shown at 10000 and submitted at 25500 gives 15500.
    val startedAt = remember { System.currentTimeMillis() }
    val scope = rememberCoroutineScope()

    fun submit() {
        // Blank answers and taps while submitting is true return early here as well as through the
        // button's enabled flag, so the submit path keeps the same two guards even if it is
        // reached another way.
        if (answer.value.isBlank() || submitting.value) return
        // GateSubmitClick receives every state holder by reference, and its result is invoked at
        // once.
        GateSubmitClick(scope, submitting, submitted, vm, gate, startedAt, answer, passed, attemptsLeft, message)()
    }

    PageScaffold("学习门禁", onBack = { vm.back() }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            // Dividing by 60000 turns milliseconds into minutes, so a learnedMs of 900000 shows as
            // 15.
            Text("学习满 ${data.learnedMs / 60000} 分钟，先答一道题", color = muted, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            SectionCard {
                Text(gate.question, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                gate.options.forEach { opt ->
                    val selected = answer.value == opt
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                        // The chosen option's own text becomes the answer, so it is sent
                        // exactly as displayed.
                        RadioButton(selected = selected, onClick = { answer.value = opt })
                        Text(opt, fontSize = 14.sp, modifier = Modifier.padding(start = 4.dp))
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            Text("剩余尝试：${attemptsLeft.value} / ${gate.maxAttempts}", color = muted, fontSize = 12.sp)
            if (message.value.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                // The message is shown in the success color once passed and in the danger color
                // otherwise, so every message before a pass appears in the danger color.
                Text(message.value, color = if (passed.value) success else danger, fontSize = 13.sp)
            }
            Spacer(Modifier.height(14.dp))
            // Once passed, the submit button is replaced, and continuing returns to where the
            // learner was.
            if (passed.value) {
                Button(
                    onClick = { vm.back() },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = success),
                ) { Text("继续浏览", fontWeight = FontWeight.Bold) }
            } else {
                // The button is enabled only when an answer is chosen, nothing is submitting and
                // at least one attempt is left. Once attemptsLeft reaches 0, the button stays
                // disabled, which closes the only submit path on this screen.
                Button(
                    onClick = { submit() },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = brand),
                    enabled = answer.value.isNotBlank() && !submitting.value && attemptsLeft.value > 0,
                ) { Text(if (submitting.value) "提交中..." else "提交答案", fontWeight = FontWeight.Bold) }
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}
