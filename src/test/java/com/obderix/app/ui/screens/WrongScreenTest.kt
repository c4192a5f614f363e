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
import com.obderix.app.answerEntry
import com.obderix.app.await
import com.obderix.app.takeQuiz
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WrongScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun wrongBookListsFiltersPagesAndPractisesTheSelection() {
        val s = backend.state
        // Entries 11, 21 and 31 plus quiz question 302 make the four items counted. Entry 21,
        // answered wrong twice, shows 2 wrong attempts.
        val lastAt = synchronized(s) {
            s.wrongPageSize = 2
            s.answerEntry(11, 1, "recite"); s.answerEntry(21, 0, "word"); s.answerEntry(21, 0, "word"); s.answerEntry(31, 1, "write")
            // Every quiz answer right but 302's, so one question joins the book.
            s.takeQuiz(101 to "A", 102 to "孟浩然", 201 to "B", 202 to "500", 301 to "B")
            // The map keeps the first 16 characters of each last-wrong time, to match the item
            // labels.
            s.wrong.associate { it.bizId to it.lastAt.take(16) }
        }
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        compose.onNodeWithText("错题").performClick()
        compose.await("共 4 题")
        // Newest first: the quiz question and My Family on page 1 of 2.
        compose.onNodeWithText("I ___ a student. (am / is / are)").assertExists()
        compose.onAllNodesWithText("错 1 次 · ${lastAt[31]}").onFirst().assertExists()
        compose.onNodeWithText("1/2").assertExists()
        // With nothing selected, the practice button is disabled and shows a count of 0.
        compose.onNodeWithText("加练已选（0）").assertIsNotEnabled()
        compose.onNodeWithText("下一页").performClick()
        compose.await("静夜思")
        listOf("2/2", "错 2 次 · ${lastAt[21]}").forEach { compose.onNodeWithText(it).assertExists() }

        compose.onNodeWithText("小测题").performClick()
        compose.await("共 1 题")
        compose.onNodeWithText("My Family").assertDoesNotExist()
        compose.onNodeWithText("词条").performClick()
        // The entry filter leaves the three entries and drops the quiz question.
        compose.await("共 3 题")
        compose.onNodeWithText("My Family").performClick()
        compose.onNodeWithText("apple").performClick()
        compose.onNodeWithText("加练已选（2）").performClick()
        compose.await("共 2 条，点击开始加练")
        // The practice screen holds exactly the two selected entries.
        assertEquals(setOf(31, 21), (vm.stack.last() as Screen.WrongPractice).tasks.map { it.entry.id }.toSet())
        for ((title, screen) in listOf("My Family" to Screen.Write::class, "apple" to Screen.Word::class)) {
            compose.onNodeWithText(title).performClick()
            compose.waitForIdle()
            assertTrue(screen.isInstance(vm.stack.last()))
            // The back press goes through the activity's dispatcher on the UI thread and pops the
            // pushed answer screen.
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            compose.await("共 2 条，点击开始加练")
        }
    }
}
