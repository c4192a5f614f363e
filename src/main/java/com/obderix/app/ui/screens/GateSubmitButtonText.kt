package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Submit button text: shows "checking..." while submitting */
internal class GateSubmitButtonText(
    private val submitting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            // Reading submitting.value here makes the label recompose whenever the click handler
            // toggles it.
            Text(if (submitting.value) "检查中…" else "提交答案")
        }
    }
}
