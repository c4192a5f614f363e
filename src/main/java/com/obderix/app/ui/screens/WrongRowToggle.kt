/*
 * Lets a no-argument toggle serve as onCheckedChange by ignoring the new value.
 */
package com.obderix.app.ui.screens

// 复选框回调:忽略新的勾选值,只触发切换。
internal class WrongRowToggle(
    private val onToggle: () -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onToggle()
    }
}
