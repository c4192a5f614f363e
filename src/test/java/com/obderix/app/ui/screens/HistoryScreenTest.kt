/*
 * Seeds the stub with two answered entries, a quiz and a passed gate. It then opens the history
 * from the 我的 tab, first with the server down to reach the retry, and checks each of the three
 * tabs.
 */
package com.obderix.app.ui.screens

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

@RunWith(AndroidJUnit4::class)
class HistoryScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun historyTabsShowTasksQuizzesAndGates() {
        val s = backend.state
        // Seeded under the state's lock; the quiz and gate times are cut to their first 16
        // characters, as the list shows them.
        val (day, quizAt, gateAt) = synchronized(s) {
            s.answerEntry(11, 5, "recite"); s.answerEntry(21, 2, "word")
            s.takeQuiz(101 to "A", 201 to "B", 301 to "B")
            s.passGate()
            Triple(s.day(), s.fmt(s.quizzes.last().finishedAt).take(16), s.gateLog.last().getString("created_at").take(16))
        }
        compose.onNodeWithText("我的").performClick()
        compose.await("学习历史")
        // Opened with the stub stopped: the error box, then a working retry.
        val old = backend.server
        old.stop()
        compose.onNodeWithText("学习历史").performClick()
        // With the stub stopped, the history load fails and offers 重试.
        compose.await("重试")
        // Restarted on the same port with the same state, so the retry reaches the seeded data.
        backend.server = StubServer.start(old.port, old.state)
        compose.onNodeWithText("重试").performClick()

        // Two of the day's 8 tasks were answered.
        compose.await("$day · 2/8")
        listOf("✓ 静夜思", "✓ apple", "○ 春晓").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("小测").performClick()
        compose.await(quizAt)
        // Three of six questions right, 3/6, shows as 50 points.
        listOf("答对 3/6", "50分").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("门禁").performClick()
        compose.await("通过")
        listOf("数学 · 12 × 12 = ?", gateAt).forEach { compose.onNodeWithText(it).assertExists() }
    }
}
