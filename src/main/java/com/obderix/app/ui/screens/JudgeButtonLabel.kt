/*
 * Reads checking.value while composing, so the label swaps its text whenever the caller flips that
 * shared state.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** “提交判分”按钮的标签：判分进行中显示“判分中…”。 */
@Composable
fun RowScope.JudgeButtonLabel(checking: MutableState<Boolean>) {
    Text(if (checking.value) "判分中…" else "提交判分")
}
