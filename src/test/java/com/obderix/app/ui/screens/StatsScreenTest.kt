package com.obderix.app.ui.screens

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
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
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class StatsScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun statsTabShowsWhatTheStubComputed() {
        val s = backend.state
        val days = synchronized(s) {
            // Entry 11 answered well four times reaches the mastered stage; entry 21 once.
            repeat(4) { s.answer(JSONObject().put("entry_id", 11).put("result", 5).put("mode", "recite").put("duration_ms", 1000)) }
            s.answer(JSONObject().put("entry_id", 21).put("result", 2).put("mode", "word").put("duration_ms", 1000))
            s.heartbeat(180_000)
            val quiz = s.quizStart()
            // 3 of the 6 questions right (101 A, 201 B, 301 B) gives 50.
            val answers = JSONArray(listOf(101 to "A", 201 to "B", 301 to "B").map { JSONObject().put("question_id", it.first).put("answer", it.second) })
            s.quizSubmit(JSONObject().put("session_id", quiz.getInt("session_id")).put("answers", answers).put("duration_ms", 60_000))
            s.gateClockMs = 40 * 60_000L
            val gate = s.gate().getJSONObject("gate")
            s.gateSubmit(JSONObject().put("gate_token", gate.getString("gate_token"))
                .put("answer", s.gateBank.first { it.q == gate.getString("question") }.answer))
            (0L..6L).map { LocalDate.parse(s.day()).minusDays(it).toString().takeLast(2) }
        }
        compose.onNodeWithText("统计").performClick()
        // Courses load after the overview, so they mark the end of the load.
        waitFor("小学古诗背诵")
        for ((value, label) in listOf("2/8" to "今日完成", "1 天" to "连续天数", "1" to "已掌握", "3 分钟" to "学习时长", "1 次" to "门禁", "8" to "题库总数")) {
            compose.onNodeWithText(label).assertExists()
            compose.onNodeWithText(value).assertExists()
        }
        days.forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("最近得分：50").assertExists()
        compose.onNodeWithText("7 天平均：50").assertExists()
        for ((name, count) in listOf("小学古诗背诵" to "1/3", "英语核心词汇" to "0/3", "英语短文默写" to "0/2")) {
            compose.onNodeWithText(name).assertExists()
            compose.onNodeWithText(count).assertExists()
        }
        // The course bar follows the stub's percent (33.3 for 1 of 3).
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.333f, 0f..1f))).assertExists()
    }

    @Test
    fun stubStoppedOnFirstOpenShowsErrorAndRetryLoads() {
        val old = backend.server
        old.stop()
        compose.onNodeWithText("统计").performClick()
        waitFor("重试")
        compose.onNodeWithText("最近得分：-").assertDoesNotExist()
        backend.server = StubServer.start(old.port, old.state)
        compose.onNodeWithText("重试").performClick()
        waitFor("最近得分：-")
        compose.onNodeWithText("7 天平均：-").assertExists()
    }
}
