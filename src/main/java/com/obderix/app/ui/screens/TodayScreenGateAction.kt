/*
 * Click handler that opens the gate screen.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.GateData
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen

class TodayScreenGateAction(private val vm: AppViewModel, private val gate: MutableState<GateData?>) : () -> Unit {
    /**
     * Reads gate.value at click time, and !! throws if it is null then.
     */
    override fun invoke() { vm.navigate(Screen.Gate(gate.value!!)) }
}
