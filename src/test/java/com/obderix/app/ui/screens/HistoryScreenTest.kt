package com.obderix.app.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.TestBackend
import com.obderix.stub.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HistoryScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun historyTabsShowTasksQuizzesAndGates() {
        val s = backend.state
        val (day, quizAt, gateAt) = synchronized(s) {
            s.answer(JSONObject().put("entry_id", 11).put("result", 5).put("mode", "recite").put("duration_ms", 1000))
            s.answer(JSONObject().put("entry_id", 21).put("result", 2).put("mode", "word").put("duration_ms", 1000))
            val quiz = s.quizStart()
            val answers = JSONArray(listOf(101 to "A", 201 to "B", 301 to "B").map { JSONObject().put("question_id", it.first).put("answer", it.second) })
            s.quizSubmit(JSONObject().put("session_id", quiz.getInt("session_id")).put("answers", answers).put("duration_ms", 60_000))
            s.gateClockMs = 40 * 60_000L
            val gate = s.gate().getJSONObject("gate")
            s.gateSubmit(JSONObject().put("gate_token", gate.getString("gate_token")).put("answer", "144"))
            Triple(s.day(), s.fmt(s.quizzes.last().finishedAt).take(16), s.gateLog.last().getString("created_at").take(16))
        }
        compose.onNodeWithText("我的").performClick()
        waitFor("学习历史")
        // Opened with the stub stopped: the error box, then a working retry.
        val old = backend.server
        old.stop()
        compose.onNodeWithText("学习历史").performClick()
        waitFor("重试")
        backend.server = StubServer.start(old.port, old.state)
        compose.onNodeWithText("重试").performClick()

        waitFor("$day · 2/8")
        compose.onNodeWithText("✓ 静夜思").assertExists()
        compose.onNodeWithText("✓ apple").assertExists()
        compose.onNodeWithText("○ 春晓").assertExists()
        compose.onNodeWithText("小测").performClick()
        waitFor(quizAt)
        compose.onNodeWithText("答对 3/6").assertExists()
        compose.onNodeWithText("50分").assertExists()
        compose.onNodeWithText("门禁").performClick()
        waitFor("通过")
        compose.onNodeWithText("数学 · 12 × 12 = ?").assertExists()
        compose.onNodeWithText(gateAt).assertExists()
    }
}
