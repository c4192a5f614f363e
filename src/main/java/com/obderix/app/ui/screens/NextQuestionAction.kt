/*
 * Click handler that moves the shared question index forward by one.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableIntState

/** 下一题按钮点击。 */
class NextQuestionAction(
    private val index: MutableIntState,
) : () -> Unit {
    override fun invoke() {
    index.intValue += 1
}
}
