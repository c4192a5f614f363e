package com.obderix.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.obderix.app.data.QuizQuestion

/** 填空题输入。 */
class SetAnswer(
    private val answers: SnapshotStateMap<Int, String>,
    private val question: QuizQuestion,
) : (String) -> Unit {
    override fun invoke(it: String) {
    // Stores the raw text under the question id, replacing earlier input. Cleared text removes the
    // entry, so the question no longer counts as answered.
    if (it.isEmpty()) answers.remove(question.id) else answers[question.id] = it
}
}
