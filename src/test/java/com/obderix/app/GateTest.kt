/*
 * Drives the learning gate end to end against TestBackend. One test lets heartbeats accumulate
 * gate time until the poll shows the question. The other sets the gate clock directly and opens
 * the gate from Today's card. Both answer by option index and check the remaining-tries text after
 * each answer.
 */
package com.obderix.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The learning gate, opened by the 30 s poll or from Today's card. */
@RunWith(AndroidJUnit4::class)
class GateTest {
    /**
     * The order 0 rule starts the backend before the order 1 rule launches MainActivity against
     * it.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val state get() = backend.state
    /**
     * backend.state is read under its own lock, the same one the tests take when they change it.
     */
    private fun gateClock() = synchronized(state) { state.gateClockMs }

    /** Picks option [i] of the gate question and submits it. */
    private fun answer(i: Int) {
        // Picks by position among selectable nodes, so the option order on screen decides which
        // answer is sent.
        compose.onAllNodes(isSelectable())[i].performClick()
        compose.click("提交答案")
    }

    @Test fun heartbeatsReachTheMinutesThePollOpensTheGateAndTheRightAnswerLiftsIt() {
        synchronized(state) { state.settings.put("gate_minutes", 1) }
        compose.await("李小雨 · 4 年级")
        // 30 s heartbeats add up to the gate minute; a 30 s poll after that opens the gate
        var ticks = 0
        // Each pass advances the compose clock 30 s and sleeps 50 ms of real time. check fails the
        // test on the 100th pass, after at most 99 advances (49.5 virtual minutes).
        while (!compose.shows("12 × 12 = ?")) { check(++ticks < 100); compose.mainClock.advanceTimeBy(30_000); Thread.sleep(50) }
        // One gate minute, the gate_minutes value set above, is 60 000 ms.
        check(gateClock() >= 60_000)
        answer(0)                                         // 124
        compose.await("回答错误，请再试一次"); compose.onNodeWithText("剩余尝试：2 / 3").assertExists()
        answer(1)                                         // 144
        compose.await("回答正确，门禁已解除")
        compose.click("继续浏览")
        compose.await("李小雨 · 4 年级")
        check(!compose.shows("学习门禁"))
    }

    @Test fun fromTheCardEveryWrongAnswerCountsDownAndTheLastLocks() {
        compose.await("李小雨 · 4 年级")
        // 40 × 60 000 ms sets 40 minutes of gate time, which the refreshed Today card must then
        // offer as 学习门禁.
        synchronized(state) { state.gateClockMs = 40 * 60_000L }
        compose.awaitToday()
        compose.onNodeWithContentDescription("刷新").performClick()
        compose.await("学习门禁"); compose.onNodeWithText("学习门禁").performClick()
        compose.await("12 × 12 = ?")
        // Wrong answers count tries down 3 → 2 → 1. The third wrong answer, below, reaches 0 and
        // locks with submit disabled.
        for (left in 2 downTo 1) { answer(0); compose.await("剩余尝试：$left / 3") }
        answer(0)
        compose.await("尝试次数用完，已锁定")
        compose.onNodeWithText("剩余尝试：0 / 3").assertExists()
        compose.onNodeWithText("提交答案").assertIsNotEnabled()
    }
}
