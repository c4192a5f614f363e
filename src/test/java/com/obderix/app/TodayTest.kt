/*
 * Drives the Today screen against the stub backend in three classes. TodayTest lets TestBackend
 * start the stub and bind the device before MainActivity launches. It then checks the header, the
 * card order and where each task opens, by reading AppViewModel's screen stack, and restarts
 * offline to reach the cached copy. TodayOfflineStartTest adds a rule that stops the server first,
 * so the app starts with cleared preferences and nothing cached. OpenTaskTest calls openTask on a
 * bare AppViewModel, with no backend or screen.
 */
package com.obderix.app

import android.app.Application
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.data.Course
import com.obderix.app.data.Entry
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import com.obderix.app.ui.screens.openTask
import com.obderix.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith

/** Today against the stand-in — what it shows, opening tasks, the offline cache. */
@RunWith(AndroidJUnit4::class)
class TodayTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Scrolls the one scrollable node until a node with the text is composed, and fails if none
     * matches.
     */
    private fun scrollTo(text: String, sub: Boolean = false) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, sub))
    /**
     * Top edge in root coordinates, so a smaller value sits higher on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test fun showsTheDayAndOpensEachTaskByItsPractice() {
        compose.awaitToday()
        compose.onNodeWithText("李小雨 · 4 年级").assertExists()
        // The stub's fresh day: none of 8 tasks done, no streak, all 8 new.
        listOf("0", " / 8", "连续 0 天", "新学 8 · 复习 0", "每日小测", "语数英各 2 题 · 10 分钟").forEach { compose.onNodeWithText(it).assertExists() }
        // zipWithNext checks each adjacent pair, ten checks for these eleven titles, and scrolls
        // to the later title before comparing.
        listOf("小学古诗背诵", "静夜思", "春晓", "登鹳雀楼", "英语核心词汇", "apple", "library", "beautiful", "英语短文默写", "My Family", "A Rainy Day")
            .zipWithNext { a, b -> scrollTo(b); assertTrue("$a above $b", top(a) < top(b)) }

        // ViewModelProvider on the activity hands back the instance the activity's screens use, so
        // its stack shows where a click led.
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        // recite, dictation, word, mixed word, write, mixed article
        mapOf("静夜思" to Screen.Recite::class, "春晓" to Screen.Dictation::class, "apple" to Screen.Word::class,
            "library" to Screen.Word::class, "My Family" to Screen.Write::class, "A Rainy Day" to Screen.Write::class,
        ).forEach { (title, screen) ->
            scrollTo(title)
            compose.onNodeWithText(title).performClick()
            compose.waitForIdle()
            assertEquals(title, screen, vm.stack.last()::class)
            // back() runs on the UI thread, and awaiting Today again lets its load settle, so a
            // late card cannot shift the next title under the scroll.
            compose.runOnUiThread { vm.back() }
            compose.awaitToday()
        }
    }

    @Test fun restartOfflineShowsCachedTasksAndTheBannerReloads() {
        compose.await("李小雨 · 4 年级")
        val s = backend.server
        s.stop()
        // Recreated with the server down, the app has to fall back to the copy cached by the first
        // load.
        compose.activityRule.scenario.recreate()
        compose.await("当前为离线数据 · 点此刷新", true)
        scrollTo("静夜思")
        // Same port and state, because obderix.base still holds the old base URL.
        backend.server = StubServer.start(s.port, s.state)
        scrollTo("当前为离线数据 · 点此刷新", sub = true)
        compose.onNodeWithText("当前为离线数据 · 点此刷新", substring = true).performClick()
        compose.waitUntil(10_000) { !compose.shows("当前为离线数据", true) }
        scrollTo("静夜思")
    }
}

/** Today with no stand-in and nothing cached: the network error and its retry. */
@RunWith(AndroidJUnit4::class)
class TodayOfflineStartTest {
    @get:Rule(order = 0) val backend = TestBackend()
    /**
     * Runs after TestBackend has set the base URL and cleared preferences, and before the activity
     * starts.
     */
    @get:Rule(order = 1) val offline = object : ExternalResource() { override fun before() = backend.server.stop() }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun networkErrorThenRetryLoads() {
        compose.await("网络连接失败，请检查网络")
        backend.server = StubServer.start(backend.server.port, backend.state)
        compose.onNodeWithText("重试").performClick()
        compose.await("李小雨 · 4 年级")
    }
}

/** openTask's fallbacks: a mixed task of another kind, and an unknown practice, open Recite. */
@RunWith(AndroidJUnit4::class)
class OpenTaskTest {
    @Test fun otherKindsAndPracticesFallBackToRecite() {
        val vm = AppViewModel(ApplicationProvider.getApplicationContext<Application>())
        fun task(practice: String, kind: String) = TaskItem(1, 1, practice, 0, 0, Course(1, "c", "text", "zh"), Entry(1, "t", "", kind, "", "", "", "", ""))
        // A practice of mixed with entry kind text, and an unknown practice listen, must each push
        // Recite with that task.
        listOf(task("mixed", "text"), task("listen", "word")).forEach { openTask(vm, it); assertEquals(Screen.Recite(it), vm.stack.last()) }
    }
}
