/*
 * Draws the study-gate card as a clickable SectionCard in a lazy list. Tapping it runs
 * TodayScreenGateAction, which opens the gate screen for whatever gate holds at that moment. The
 * card body is the shared gateCardContent lambda.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obderix.app.data.GateData
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.muted

class TodayScreenGateCard(private val vm: AppViewModel, private val gate: MutableState<GateData?>) {
    /**
     * A new action object is built on each recomposition; it holds the MutableState, not its
     * current value.
     */
    @Composable fun LazyItemScope.Content() { SectionCard(Modifier.clickable(onClick = TodayScreenGateAction(vm, gate)), content = gateCardContent) }
}

/** 门禁卡片内容：提示先答一道题。 */
internal val gateCardContent: @Composable ColumnScope.() -> Unit = {
    Text("学习门禁", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    Text("已连续学习较久，点此答一道题后继续", color = muted, fontSize = 12.sp)
}
