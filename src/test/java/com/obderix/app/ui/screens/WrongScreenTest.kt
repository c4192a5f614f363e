package com.obderix.app.ui.screens

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.TestBackend
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WrongScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun wrongBookListsFiltersPagesAndPractisesTheSelection() {
        val s = backend.state
        val lastAt = synchronized(s) {
            s.wrongPageSize = 2
            fun wrong(id: Int, mode: String, result: Int) =
                s.answer(JSONObject().put("entry_id", id).put("result", result).put("mode", mode).put("duration_ms", 1000))
            wrong(11, "recite", 1); wrong(21, "word", 0); wrong(21, "word", 0); wrong(31, "write", 1)
            // Every quiz answer right but 302's, so one question joins the book.
            val quiz = s.quizStart()
            val answers = JSONArray(listOf(101 to "A", 102 to "孟浩然", 201 to "B", 202 to "500", 301 to "B")
                .map { JSONObject().put("question_id", it.first).put("answer", it.second) })
            s.quizSubmit(JSONObject().put("session_id", quiz.getInt("session_id")).put("answers", answers).put("duration_ms", 1000))
            s.wrong.associate { it.bizId to it.lastAt.take(16) }
        }
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        compose.onNodeWithText("错题").performClick()
        waitFor("共 4 题")
        // Newest first: the quiz question and My Family on page 1 of 2.
        compose.onNodeWithText("I ___ a student. (am / is / are)").assertExists()
        compose.onAllNodesWithText("错 1 次 · ${lastAt[31]}").onFirst().assertExists()
        compose.onNodeWithText("1/2").assertExists()
        compose.onNodeWithText("加练已选（0）").assertIsNotEnabled()
        compose.onNodeWithText("下一页").performClick()
        waitFor("静夜思")
        compose.onNodeWithText("2/2").assertExists()
        compose.onNodeWithText("错 2 次 · ${lastAt[21]}").assertExists()

        compose.onNodeWithText("小测题").performClick()
        waitFor("共 1 题")
        compose.onNodeWithText("My Family").assertDoesNotExist()
        compose.onNodeWithText("词条").performClick()
        waitFor("共 3 题")
        compose.onNodeWithText("My Family").performClick()
        compose.onNodeWithText("apple").performClick()
        compose.onNodeWithText("加练已选（2）").performClick()
        waitFor("共 2 条，点击开始加练")
        val practice = vm.stack.last() as Screen.WrongPractice
        assertEquals(setOf(31, 21), practice.tasks.map { it.entry.id }.toSet())
        for ((title, screen) in listOf("My Family" to Screen.Write::class, "apple" to Screen.Word::class)) {
            compose.onNodeWithText(title).performClick()
            compose.waitForIdle()
            assertTrue(screen.isInstance(vm.stack.last()))
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            waitFor("共 2 条，点击开始加练")
        }
    }
}
