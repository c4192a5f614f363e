/*
 * Reads saving.value while composing, so the label swaps its text whenever SaveClick sets or
 * clears that shared state.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** “保存结果并返回”按钮的标签：保存进行中显示“保存中…”。 */
@Composable
fun RowScope.SaveButtonLabel(saving: MutableState<Boolean>) {
    Text(if (saving.value) "保存中…" else "保存结果并返回")
}
