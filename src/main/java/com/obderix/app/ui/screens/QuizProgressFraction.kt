/*
 * Computes the progress bar fill from the shared question index and the session total.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import com.obderix.app.data.QuizSession

/** 当前题号/总数进度条占比。 */
class QuizProgressFraction(
    private val session: QuizSession,
    private val index: MutableIntState,
) : () -> Float {
    override fun invoke(): Float {
    // The index is zero-based, so index 2 of 10 gives 0.3; an empty session gives 0.
    return if (session.total > 0) (index.intValue + 1).toFloat() / session.total else 0f
}
}
