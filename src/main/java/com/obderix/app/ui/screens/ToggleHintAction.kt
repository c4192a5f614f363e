/*
 * Click handler that inverts the shared first-letter hint flag on each call.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleHintAction(private val showHint: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showHint.value = !showHint.value
    }
}
