/*
 * Row-content lambda that draws the small 12sp label of a first-letter hint button.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class HintLabel(private val showHint: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading showHint.value subscribes this text to the state, so it swaps to the collapse
        // wording while the flag is true.
        Text(
            text = if (showHint.value) "收起首字母" else "首字母提示",
            fontSize = 12.sp,
        )
    }
}
