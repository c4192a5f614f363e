/*
 * Starts MainActivity under Robolectric in two setups. UnboundStartTest has no token and a
 * pre-saved reminder config. It checks the start-up side effects, the bind form's checks in order,
 * and the About back stack. BoundStartTest starts bound and covers the tabs, profile navigation
 * and the update dialog. It also checks that a queued answer is sent on return to the foreground,
 * and that the app lands on Bind after the server drops the token. Tests reach the app both
 * through the UI and through the activity's AppViewModel.
 */
package com.obderix.app

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.data.ReminderSlot
import com.obderix.app.notifications.ReminderConfig
import com.obderix.app.notifications.ReminderScheduler
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import com.obderix.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The bind field's hint, used by both classes to tell that Bind is showing.
 */
private const val BIND_HINT = "输入家长生成的 8 位绑定码"

/** Start with no token, binding, and About: the app starts on Bind. */
@RunWith(AndroidJUnit4::class)
class UnboundStartTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * With bound = false the app starts with no token and renders Bind, as the first test asserts.
     */
    @get:Rule(order = 0) val backend = TestBackend(bound = false)
    // A stored reminder config (one slot on, one in quiet hours, one off) that start must schedule.
    @get:Rule(order = 1) val stored = object : ExternalResource() {
        override fun before() = ReminderScheduler.save(context, ReminderConfig(true, "22:30", "07:00",
            listOf(ReminderSlot(1, 19, 0, true), ReminderSlot(2, 23, 0, true), ReminderSlot(3, 8, 0, false))))
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * performScrollTo brings the node into view in its scrolling parent before the click.
     */
    private fun tap(node: SemanticsNodeInteraction) = node.performScrollTo().performClick()

    @Test fun startMakesChannelAsksPermissionSchedulesAndShowsBind() {
        compose.onNodeWithText(BIND_HINT).assertExists()
        assertNotNull(context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("obderix_reminder"))
        // The last request made at start-up asked for exactly one permission, POST_NOTIFICATIONS.
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"),
            shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toList())
        // Of the three slots only 19:00 is enabled and outside 22:30–07:00, so exactly one alarm
        // is expected.
        assertEquals(1, shadowOf(context.getSystemService(AlarmManager::class.java)!!).scheduledAlarms.size)
    }

    @Test fun bindChecksEachMistakeThenBindsToToday() {
        val bind = compose.onNodeWithText("绑定并开始")
        val code = compose.onNode(hasSetTextAction())
        // The checks run in order: length first, then consent, then the server. Each step fixes
        // one mistake and expects the next message.
        code.performTextReplacement("abc"); tap(bind)
        compose.await("请输入 8 位绑定码")
        // An expired code of the right length, typed in lowercase, passes the length check.
        // Consent is then reported before the server's verdict.
        code.performTextReplacement(backend.state.expiredCode.lowercase()); tap(bind)
        compose.await("请先阅读并同意隐私与使用说明")
        tap(compose.onNode(isToggleable())); tap(bind)
        compose.await("绑定码已过期，请让家长重新生成")
        val s = backend.server
        // Stopping the server turns the next bind into a network error. It is restarted on the
        // same port with the same state, so the app's base URL and the codes still work.
        s.stop()
        code.performTextReplacement(s.codes.first()); tap(bind)
        compose.await("网络连接失败，请检查网络后重试")
        backend.server = StubServer.start(s.port, s.state)
        // The same valid code is retried against the restarted server. Landing on Today, with
        // tokens no longer empty, shows the bind went through.
        tap(bind)
        compose.await("今日进度")
        assertFalse(synchronized(s.state) { s.state.tokens.isEmpty() })
    }

    /**
     * Stack trace: with no token the stack is empty and Bind shows. The link pushes About, and
     * 重新查看引导 pushes Bind over it. System back pops Bind, since back() only refuses when Main is on
     * top, and About's back arrow pops About, leaving Bind again.
     */
    @Test fun aboutShowsTheGuideAgainAndBackReturns() {
        compose.onNodeWithText("隐私与使用说明").performClick()
        compose.onNodeWithText("重新查看引导").performClick()
        compose.await(BIND_HINT)
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.await("重新查看引导")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.await(BIND_HINT)
    }
}

/** Start with a token, the profile, the update offer, and keeping in step with the server. */
@RunWith(AndroidJUnit4::class)
class BoundStartTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * ViewModelProvider on the activity returns its activity-scoped AppViewModel, so stack and
     * mainTab can be read directly.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    /**
     * Moving to CREATED stops the activity and moving back to RESUMED starts it again, producing
     * ON_STOP then ON_START.
     */
    private fun toForeground() = compose.activityRule.scenario.run { moveToState(Lifecycle.State.CREATED); compose.waitForIdle(); moveToState(Lifecycle.State.RESUMED) }

    @Test fun startsOnTodayAndTheTabsSwitch() {
        compose.await("今日进度")
        listOf("统计" to "学习统计", "我的" to "提醒设置", "今日" to "今日进度").forEach { (tab, text) ->
            compose.onNodeWithText(tab).performClick(); compose.await(text)
        }
        compose.onNodeWithText("错题").performClick(); compose.waitForIdle()
        // No text is asserted for the 错题 screen, so the tab index is read from the view model: 2,
        // the third entry in MainNavigationItems.
        assertEquals(2, vm.mainTab)
        assertFalse(compose.shows("今日进度"))
    }

    @Test fun profileShowsTheStudentAndOpensReminderHistoryAbout() {
        compose.onNodeWithText("我的").performClick()
        compose.await("李小雨")
        compose.onNodeWithText("4 年级 · 李家").assertExists()
        mapOf("提醒设置" to Screen.Reminder, "学习历史" to Screen.History, "关于与隐私" to Screen.About).forEach { (row, screen) ->
            compose.await(row); compose.click(row); compose.waitForIdle()
            assertEquals(screen, vm.stack.last())
            compose.runOnUiThread { vm.back() }
        }
    }

    @Test fun updateDialogForcedHasNoLaterNormalClosesOnLater() {
        compose.await("今日进度")
        assertFalse(compose.shows("发现新版本"))
        // latestCode 303 with force on; recreating the activity makes the app check again.
        synchronized(backend.state) { backend.state.latestCode = 303; backend.state.forceUpdate = true }
        compose.activityRule.scenario.recreate()
        compose.await("发现强制更新")
        assertFalse(compose.shows("稍后"))
        // In the forced dialog there is no 稍后, and 立即更新 leaves the dialog showing.
        compose.onNodeWithText("立即更新").performClick(); compose.waitForIdle()
        assertTrue(compose.shows("发现强制更新"))
        synchronized(backend.state) { backend.state.forceUpdate = false }
        compose.activityRule.scenario.recreate()
        compose.await("发现新版本")
        // The non-forced dialog closes on 稍后.
        compose.onNodeWithText("稍后").performClick()
        compose.waitUntil(10_000) { !compose.shows("发现新版本") }
    }

    @Test fun queuedAnswerReachesTheServerBackInTheForeground() {
        compose.await("今日进度")
        val s = backend.server
        val entry = s.state.entries.first().id
        s.stop()
        // With the server down, answer() reports queued instead of failing.
        assertTrue(runBlocking { vm.repo.answer(entry, 5, "recite", 1000) }.queued)
        backend.server = StubServer.start(s.port, s.state)
        // Back in the foreground the queue is sent. The test waits until the server has received
        // an answer for that entry.
        toForeground()
        compose.waitUntil(10_000) { synchronized(s.state) { s.state.received.any { it.getInt("entry_id") == entry } } }
    }

    @Test fun expiredLoginFromHeartbeatLandsOnBind() {
        compose.onNodeWithText("统计").performClick()
        compose.await("学习统计")
        synchronized(backend.state) { backend.state.tokens.clear() }
        // 31 s passes one 30 s heartbeat, which now meets a dropped token. The app lands on Bind
        // with an empty stack, as authExpired leaves it.
        compose.mainClock.advanceTimeBy(31_000)
        compose.await(BIND_HINT)
        assertTrue(vm.stack.isEmpty())
    }
}
