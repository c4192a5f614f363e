package com.obderix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.obderix.app.data.GateData
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.SectionCard

class TodayScreenGateCard(private val vm: AppViewModel, private val gate: MutableState<GateData?>) {
    /**
     * The whole card is clickable. The action reads gate.value at tap time, not when the card is
     * composed.
     */
    @Composable fun LazyItemScope.Content() { SectionCard(Modifier.clickable(onClick = TodayScreenGateAction(vm, gate)), content = sectionContent) }
}
