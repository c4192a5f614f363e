/*
 * Click handler that records an option letter as the question's answer, replacing any earlier
 * choice in the shared map.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.obderix.app.data.QuizQuestion

/** 选择题选项点击。 */
class SelectAnswer(
    private val answers: SnapshotStateMap<Int, String>,
    private val question: QuizQuestion,
    private val label: String,
) : () -> Unit {
    override fun invoke() {
    answers[question.id] = label
}
}
