package com.obderix.app.ui.screens

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.obderix.stub.StubState
import org.json.JSONArray
import org.json.JSONObject

// Steps the screen tests take on the stand-in's state (callers hold its lock), and a wait for a text.
internal fun StubState.answerEntry(id: Int, result: Int, mode: String) =
    answer(JSONObject().put("entry_id", id).put("result", result).put("mode", mode).put("duration_ms", 1000))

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

internal fun ComposeTestRule.waitFor(text: String) = waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
