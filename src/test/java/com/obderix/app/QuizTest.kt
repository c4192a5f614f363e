/*
 * Runs the daily quiz through the UI against TestBackend. The tests start from Today's card,
 * answer and move between questions, and submit by button or by timeout. They then compare the
 * result screen with the quiz sessions the backend recorded.
 */
package com.obderix.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The daily quiz from Today's card to its result and back. */
@RunWith(AndroidJUnit4::class)
class QuizTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * onNode needs exactly one node with a set-text action, so this works only while a single text
     * field is on screen.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    /** The stand-in opens the quiz at quiz_time; open it now. */
    @Before fun due() { synchronized(backend.state) { backend.state.settings.put("quiz_time", "00:00") } }

    /**
     * The intro must show the texts 6, the expected minutes and 3 before the quiz starts. start
     * then waits for question 1 of 6.
     */
    private fun start(minutes: Int = 10) {
        compose.await("每日小测"); compose.click("每日小测")
        compose.await("开始小测")
        listOf("6", "$minutes", "3").forEach { compose.onNodeWithText(it).assertExists() }
        compose.click("开始小测")
        compose.await("第 1/6 题")
    }

    @Test fun answerSubmitSeeMarkedResultAndReturnToToday() {
        start()
        // With the default 10 minutes the countdown begins at 10:00; two virtual seconds later it
        // reads 9:58.
        compose.onNodeWithText("剩余 10:00").assertExists()
        compose.mainClock.advanceTimeBy(2_000); compose.await("剩余 9:58")
        compose.click("疑是地上霜"); compose.click("下一题")                   // chinese choice: right
        type("孟浩然"); compose.click("下一题")                                // chinese text: right
        compose.click("54"); compose.click("上一题")                           // math choice: wrong for now
        // Going back shows the earlier text answer still in its field, so answers persist across
        // question navigation.
        compose.onNode(hasSetTextAction()).assertTextContains("孟浩然")
        compose.click("下一题"); compose.click("56"); compose.click("下一题")  // changed to the right one
        type("400"); compose.click("下一题")                                   // math text: wrong
        compose.click("下一题")                                                // english choice: unanswered
        compose.await("第 6/6 题"); type("am")                                 // english text: right
        compose.click("提交小测")
        compose.await("小测结果")
        // Trace of the answers above: Chinese 2 right; math 56 right and 400 wrong; English one
        // unanswered and am right. That gives 4 of 6.
        compose.await("答对 4/6 题", true)
        listOf("语文 2/2", "数学 1/2", "英语 1/2").forEach { compose.onNodeWithText(it).assertExists() }
        // Every question is marked on the result screen, so 正确 appears 4 times and 错误 twice,
        // matching the 4/6 total.
        assertEquals(4, compose.onAllNodesWithText("正确").fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodesWithText("错误").fetchSemanticsNodes().size)
        compose.onNodeWithText("你的答案：未作答").assertExists()
        // single() also checks that only one session was created.
        assertEquals("finished", synchronized(backend.state) { backend.state.quizzes.single().status })
        compose.click("返回今日任务")
        // Back on Today, the quiz task shows 已完成 and the card says today's quiz is done.
        compose.await("已完成")
        compose.onNodeWithText("今日小测已完成").assertExists()
    }

    @Test fun reopeningDuringAnOpenSessionResumesIt() {
        start()
        // Leaving with the back arrow and reopening must return to question 1 of the same session,
        // so the backend still holds one quiz, not two.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.await("继续"); compose.click("每日小测")
        compose.await("第 1/6 题")
        assertEquals(1, synchronized(backend.state) { backend.state.quizzes.size })
    }

    /** At zero the countdown submits what was answered and shows the result, as the submit button does. */
    @Test fun countdownAtZeroSubmitsAndShowsTheResult() {
        // A 1 minute duration makes the intro show 1 and lets 60 virtual seconds reach zero.
        synchronized(backend.state) { backend.state.quizDurationMin = 1 }
        start(minutes = 1)
        compose.click("疑是地上霜")
        compose.mainClock.advanceTimeBy(60_000)
        // Waits up to 10 s of real time for the backend to record the submit triggered by the
        // timeout.
        compose.waitUntil(10_000) { synchronized(backend.state) { backend.state.quizzes.single().status } == "finished" }
        compose.await("小测结果")
        // Only the first question was answered, correctly, so the result is 1/6.
        compose.await("答对 1/6 题", true)
    }
}
