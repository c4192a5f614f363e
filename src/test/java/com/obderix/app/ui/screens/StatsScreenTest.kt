package com.obderix.app.ui.screens

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.TestBackend
import com.obderix.app.answerEntry
import com.obderix.app.await
import com.obderix.app.passGate
import com.obderix.app.takeQuiz
import com.obderix.stub.StubServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class StatsScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun statsTabShowsWhatTheStubComputed() {
        val s = backend.state
        val days = synchronized(s) {
            // Entry 11 rated well four times is mastered; entry 21 once. 3 of 6 quiz answers right: 50.
            repeat(4) { s.answerEntry(11, 5, "recite") }
            s.answerEntry(21, 2, "word")
            s.heartbeat(180_000)
            s.takeQuiz(101 to "A", 201 to "B", 301 to "B")
            s.passGate()
            (0L..6L).map { LocalDate.parse(s.day()).minusDays(it).toString().takeLast(2) }
        }
        compose.onNodeWithText("统计").performClick()
        // Courses load after the overview, so they mark the end of the load.
        compose.await("小学古诗背诵")
        listOf("今日完成", "2/8", "连续天数", "1 天", "已掌握", "1", "学习时长", "3 分钟", "门禁", "1 次", "题库总数", "8",
            "最近得分：50", "7 天平均：50", "1/3", "英语核心词汇", "0/3", "英语短文默写", "0/2").forEach { compose.onNodeWithText(it).assertExists() }
        // Each of the seven day labels must appear on the chart.
        days.forEach { compose.onNodeWithText(it).assertExists() }
        // The course bar follows the stub's percent (33.3 for 1 of 3).
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.333f, 0f..1f))).assertExists()
    }

    @Test
    fun stubStoppedOnFirstOpenShowsErrorAndRetryLoads() {
        val old = backend.server
        old.stop()
        compose.onNodeWithText("统计").performClick()
        compose.await("重试")
        // Reusing the old state keeps the same data. This test took no quiz, so the scores then
        // load as "-".
        backend.server = StubServer.start(old.port, old.state)
        compose.onNodeWithText("重试").performClick()
        compose.await("最近得分：-")
        compose.onNodeWithText("7 天平均：-").assertExists()
    }
}
