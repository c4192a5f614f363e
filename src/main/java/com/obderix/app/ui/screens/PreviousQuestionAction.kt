/*
 * Click handler stepping the shared question index back by one, never below zero.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableIntState

/** 上一题按钮点击。 */
class PreviousQuestionAction(
    private val index: MutableIntState,
) : () -> Unit {
    override fun invoke() {
    if (index.intValue > 0) {
        index.intValue -= 1
    }
}
}
