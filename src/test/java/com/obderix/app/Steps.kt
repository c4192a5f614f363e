package com.obderix.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.obderix.stub.StubState
import org.json.JSONArray
import org.json.JSONObject

// Steps the tests take on the stand-in's state (callers hold its lock) and on the screen.

/**
 * Answers entry [id]. Makes the day's task list first, as the app's first load does: made after the
 * answer, the list would leave the entry out (the test body races the app's start).
 */
internal fun StubState.answerEntry(id: Int, result: Int, mode: String) {
    today()
    answer(JSONObject().put("entry_id", id).put("result", result).put("mode", mode).put("duration_ms", 1000))
}

/** A daily quiz with [answers] (question id to answer); the rest are left blank, so wrong. */
internal fun StubState.takeQuiz(vararg answers: Pair<Int, String>) {
    val id = quizStart().getInt("session_id")
    val list = JSONArray(answers.map { JSONObject().put("question_id", it.first).put("answer", it.second) })
    quizSubmit(JSONObject().put("session_id", id).put("answers", list).put("duration_ms", 60_000))
}

internal fun StubState.passGate() {
    gateClockMs = 40 * 60_000L
    val g = gate().getJSONObject("gate")
    gateSubmit(JSONObject().put("gate_token", g.getString("gate_token")).put("answer", gateBank.first { it.q == g.getString("question") }.answer))
}

internal fun ComposeTestRule.shows(text: String, substring: Boolean = false) = onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Waits for [text]; the limit is generous for slow machines (a green wait ends as soon as it shows). */
internal fun ComposeTestRule.await(text: String, substring: Boolean = false) = waitUntil(30_000) { shows(text, substring) }

internal fun ComposeTestRule.click(text: String) = onNodeWithText(text).performScrollTo().performClick()

/** Waits until Today has loaded: its refresh icon is back once the quiz and gate cards are in. */
internal fun ComposeTestRule.awaitToday() = waitUntil(30_000) { onAllNodesWithContentDescription("刷新").fetchSemanticsNodes().isNotEmpty() }

/**
 * Waits for Today (the student's name, then the end of its load: a card that arrives later shifts
 * the list under a click), scrolls its list to [title] and opens that task.
 */
internal fun ComposeTestRule.openTask(title: String) {
    await("李小雨", true)
    awaitToday()
    onNode(hasScrollAction()).performScrollToNode(hasText(title))
    onNodeWithText(title).performClick()
}
