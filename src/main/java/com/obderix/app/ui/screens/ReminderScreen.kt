/*
 * Loads the saved reminder settings once, copies them into local Compose state, and lets the user
 * switch reminders on or off, choose a quiet-hours window and change each reminder slot's time
 * through a platform time picker. After a successful load the data is passed to
 * ReminderScheduler.sync, and refreshNext shows the scheduler's next trigger time. The save button
 * hands ReminderSaveAction the MutableState holders themselves, not their current values, together
 * with the live slot list. Saving stays disabled until the first load has finished, whether it
 * succeeded or failed.
 */
package com.obderix.app.ui.screens

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.ReminderSlot
import com.obderix.app.notifications.ReminderScheduler
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.PrimaryButton
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.brandSoft
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.success
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun ReminderScreen(vm: AppViewModel) {
    val context = LocalContext.current
    // These defaults (enabled, 22:30 to 07:00) are shown while loading and remain if the load
    // fails.
    val enabledState = remember { mutableStateOf(true) }
    val quietStartState = remember { mutableStateOf("22:30") }
    val quietEndState = remember { mutableStateOf("07:00") }
    val slots = remember { mutableStateListOf<ReminderSlot>() }
    var loading by remember { mutableStateOf(true) }
    val savingState = remember { mutableStateOf(false) }
    val messageState = remember { mutableStateOf("") }
    val nextAtState = remember { mutableStateOf("") }
    // The delegated vars read and write the same holder objects that are passed to
    // ReminderSaveAction, so edits made on screen are visible through those holders.
    var enabled by enabledState; var quietStart by quietStartState; var quietEnd by quietEndState
    val saving by savingState; var message by messageState; val nextAt by nextAtState
    val scope = rememberCoroutineScope()

    // The Unit key runs this load once each time the screen enters composition. The finally block
    // clears loading on both success and failure, which is what enables the save button.
    LaunchedEffect(Unit) {
        try {
            val data = vm.repo.reminder()
            enabled = data.enabled
            quietStart = data.quietStart
            quietEnd = data.quietEnd
            // Clearing first replaces the list contents instead of appending the loaded slots to
            // existing ones.
            slots.clear()
            slots.addAll(data.slots)
            ReminderScheduler.sync(context, data)
            refreshNext(context, nextAtState)
        } catch (e: Exception) {
            // The text contains 失败, and the message line below uses that substring to pick the
            // danger colour.
            message = "加载失败：${e.message}"
            // The next trigger is still refreshed after a failure, so it reflects whatever the
            // scheduler already holds.
            refreshNext(context, nextAtState)
        } finally {
            loading = false
        }
    }

    PageScaffold(title = "提醒设置", onBack = { vm.back() }) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            SectionCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("开启提醒", modifier = Modifier.weight(1f), fontSize = 16.sp)
                    Switch(checked = enabled, onCheckedChange = { enabled = it })
                }
            }
            // Hidden while reminders are switched off, even if the scheduler reports a next
            // trigger.
            if (nextAt.isNotBlank() && enabled) {
                Spacer(Modifier.height(8.dp))
                Text("下次提醒：$nextAt", fontSize = 12.sp, color = brand)
            }
            Spacer(Modifier.height(14.dp))
            SectionCard {
                Text("免打扰时段", fontSize = 14.sp)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TimeButton(quietStart, Modifier.weight(1f)) { quietStart = it }
                    Text(" 至 ", fontSize = 14.sp)
                    TimeButton(quietEnd, Modifier.weight(1f)) { quietEnd = it }
                }
            }
            Spacer(Modifier.height(14.dp))
            SectionCard {
                Text("提醒时间", fontSize = 14.sp)
                slots.forEachIndexed { index, slot ->
                    Spacer(Modifier.height(8.dp))
                    // Slot times are zero-padded. For example, hour 7 and minute 5 display as
                    // "07:05", the same HH:mm form that TimeButton parses and emits.
                    TimeButton(String.format(Locale.CHINA, "%02d:%02d", slot.hour, slot.minute), Modifier.fillMaxWidth()) {
                        // TimeButton's callback always emits "HH:mm", so the split yields two
                        // integers. Assigning by index replaces the element in the snapshot list,
                        // which triggers recomposition.
                        val (hour, minute) = it.split(":").map(String::toInt)
                        slots[index] = slot.copy(hour = hour, minute = minute)
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            // Disabled while saving to block a second tap mid-save, and while loading so that
            // unloaded defaults are never submitted.
            PrimaryButton(
                text = if (saving) "保存中…" else "保存提醒设置",
                enabled = !saving && !loading,
                onClick = ReminderSaveAction(scope, savingState, messageState, vm, slots, context, enabledState, quietStartState, quietEndState, nextAtState)
            )
            if (message.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                // The colour is chosen by substring match: any message containing 失败 is shown in
                // danger colour, everything else in success colour.
                Text(message, color = if (message.contains("失败")) danger else success, fontSize = 13.sp)
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Formats the scheduler's next trigger, as epoch milliseconds, into "MM-dd HH:mm" in the device
 * time zone. A null result becomes an empty string, which hides the next-reminder line.
 */
internal fun refreshNext(context: Context, nextAt: MutableState<String>) {
    val next = ReminderScheduler.nextTrigger(context)
    nextAt.value = next?.let {
        SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it))
    } ?: ""
}

/**
 * Parses value only to seed the picker. Missing or non-numeric parts fall back to 20 and 0, and
 * out-of-range numbers are clamped, so "25:70" opens at 23:59 and "abc" opens at 20:00. The label
 * still shows the raw value, and a selection is reported zero-padded through onChange.
 */
@Composable
private fun TimeButton(
    value: String,
    modifier: Modifier = Modifier,
    onChange: (String) -> Unit
) {
    val context = LocalContext.current
    val parts = value.split(":")
    val hour = parts.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: 20
    val minute = parts.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: 0
    Box(
        modifier = modifier
            .background(brandSoft, RoundedCornerShape(12.dp))
            .clickable {
                // A fresh dialog is built on each click. The final true requests a 24-hour clock,
                // matching the HH:mm strings.
                TimePickerDialog(
                    context,
                    { _, h, m -> onChange(String.format(Locale.CHINA, "%02d:%02d", h, m)) },
                    hour,
                    minute,
                    true
                ).show()
            }
            .padding(horizontal = 16.dp, vertical = 13.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(value, color = brand, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
    }
}
