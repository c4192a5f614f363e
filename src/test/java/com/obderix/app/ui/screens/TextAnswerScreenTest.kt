package com.obderix.app.ui.screens

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.TestBackend
import com.obderix.app.await
import com.obderix.app.click
import com.obderix.app.openTask
import com.obderix.app.shows
import com.obderix.app.data.AppSettings
import com.obderix.app.data.Entry
import com.obderix.app.data.SessionStore
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import com.obderix.app.ui.Speaker
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** Writing from memory and dictation, opened from Today, graded and saved through the stand-in. */
@RunWith(AndroidJUnit4::class)
class TextAnswerScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up on each use through the current activity; its screen stack shows which screen is
     * on top.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    private fun grade(typed: String) {
        compose.onNode(hasSetTextAction()).performTextInput(typed)
        compose.click("提交评分")
        compose.await("准确率", true)
    }

    @Test fun writeShowsHintsGradesRevealsAndSavesBackToToday() {
        val ref = "There are four people in my family. My father is a doctor and my mother is a teacher. " +
            "I have a little brother. We love each other."
        compose.openTask("My Family")
        compose.await("不看原文，直接写出来…", true)
        // Both hints are shown before grading, and neither of them shows the reference text.
        compose.click("看中译")
        compose.onNodeWithText("我家有四口人。", substring = true).assertExists()
        compose.click("看首字母")
        compose.onNodeWithText("T a f p i m", substring = true).assertExists()
        // "famly" is close to "family", "little" is left out: 25 exact + half of 1 close over 27 tokens.
        grade("There are four people in my famly. My father is a doctor and my mother is a teacher. I have a brother. We love each other.")
        // 25.5 / 27 = 0.944, which is shown as 94% and sent as 94.4.
        compose.onNodeWithText("准确率 94%").assertExists()
        compose.onNodeWithText("对 25 · 漏 1 · 错 1").assertExists()
        compose.onNodeWithText("There are four people in my famly ").assertExists()
        // A missing word is shown in brackets inside its sentence.
        compose.onNodeWithText("I have a [little] brother ").assertExists()
        // The sentence scores run 6.5/7 = 92.9 shown as 92, then 11/11, then 4/5 = 80, so each
        // shown percent is cut down to a whole number.
        listOf("本句 92%", "本句 100%", "本句 80%").forEach { assertTrue(it, compose.shows(it, true)) }
        // The reference stays hidden until the reveal button is tapped.
        assertFalse(compose.shows(ref, true))
        compose.click("查看原文")
        compose.onNodeWithText(ref).assertExists()

        compose.click("入库并继续下一题")
        // A successful save pops the answer screen back to the main screen.
        compose.waitUntil(10_000) { vm.stack.last() == Screen.Main }
        compose.await("李小雨", true)
        val sent = synchronized(backend.state) { backend.state.received.last() }
        assertEquals(31, sent.getInt("entry_id"))
        assertEquals("write", sent.getString("mode"))
        assertEquals(3, sent.getInt("result"))
        assertEquals(94.4, sent.getDouble("accuracy"), 0.0)
        assertTrue(sent.getString("score_token") in synchronized(backend.state) { backend.state.scoreTokens.keys })
    }

    /** A grade that comes back after the text was edited would be saved for text that changed: none shows. */
    @Test fun anEditDuringGradingDropsItsResult() {
        compose.openTask("My Family")
        compose.await("不看原文，直接写出来…", true)
        compose.onNode(hasSetTextAction()).performTextInput("There are")
        synchronized(backend.state) {  // the stand-in answers once this lock is let go
            compose.click("提交评分")
            // This input lands while the grade request is still unanswered, so the reply arrives
            // for text that no longer matches.
            compose.onNode(hasSetTextAction()).performTextInput(" four")
        }
        // Waiting for the submit button again means the reply has been handled.
        compose.await("提交评分")
        assertFalse(compose.shows("准确率", true))
    }

    @Test fun dictationSpeaksEachSentenceAndSavesOfflineWhenTheStandInIsDown() {
        compose.openTask("春晓")
        compose.await("听完后把内容写在这里…", true)
        // The shadow engine never reports init by itself; report it as the platform would.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        compose.runOnUiThread { shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) }
        compose.click("▶ 点击播放（听清后输入）")
        compose.await("播放中…", true)
        // Advancing the test clock lets the waits between sentences pass without real time.
        compose.mainClock.advanceTimeBy(10_000)
        compose.await("▶ 点击播放", true)
        // Sentence by sentence, twice (the stand-in's dictation_plays).
        assertEquals(listOf("春眠不觉晓，处处闻啼鸟", "夜来风雨声，花落知多少").let { it + it }, shadowOf(tts).spokenTextList)

        // The last character is wrong on purpose, so the grade falls below 100.
        grade("春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多小。")
        // The server is stopped only after grading, so the score token has already been issued
        // when the save fails to connect.
        backend.server.stop()
        compose.click("入库并继续下一题")
        compose.await("已离线保存，联网后补传", true)
        // An offline save keeps the dictation screen open instead of returning to Today.
        assertTrue(vm.stack.last() is Screen.Dictation)
        assertTrue(synchronized(backend.state) { backend.state.received.isEmpty() })
        val queued = JSONObject(SessionStore(ApplicationProvider.getApplicationContext<Context>()).pendingAnswers().single())
        assertEquals("dictation", queued.getString("mode"))
        // The queued body still carries the token from the earlier grade.
        assertTrue(queued.getString("score_token").isNotEmpty())
    }
}

/** The dictation playback rule: the plays setting is held to 1..3, a blank text plays nothing. */
@RunWith(AndroidJUnit4::class)
class PlayDictationTest {
    @Test fun playsAreClampedAndBlankTextIsSkipped() = runTest {
        // The Speaker builds a TextToSpeech, so the shadow's last instance is its engine.
        val speaker = Speaker(ApplicationProvider.getApplicationContext())
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        val entry = Entry(1, "t", "One. Two!", "article", "", "", "", "", "")
        // A setting of 0 is raised to 1 play and a setting of 5 is cut to 3. The text "One. Two!"
        // is spoken as the two sentences without their end marks.
        for ((plays, times) in listOf(0 to 1, 5 to 3)) {
            val before = tts.spokenTextList.size
            val playing = mutableStateOf(false)
            playDictation(entry, this, playing, mutableStateOf(AppSettings(dictationPlays = plays, dictationGapMs = 10)), speaker, true)
            // The playing flag is set before the coroutine runs, and it is cleared when playback
            // ends.
            assertTrue(playing.value)
            advanceUntilIdle()
            assertFalse(playing.value)
            assertEquals(List(times) { listOf("One", "Two") }.flatten(), tts.spokenTextList.drop(before))
        }
        val playing = mutableStateOf(false)
        // Blank content returns without setting the flag.
        playDictation(entry.copy(content = " "), this, playing, mutableStateOf(AppSettings()), speaker, true)
        assertFalse(playing.value)
    }
}
