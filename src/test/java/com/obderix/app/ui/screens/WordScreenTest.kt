package com.obderix.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** J5: a word card opened from Today — speak, meaning, spelling check, rating against the stand-in. */
@RunWith(AndroidJUnit4::class)
class WordScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun await(text: String) = compose.waitUntil(30_000) { shows(text) }
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun open() {
        await("李小雨")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("apple"))
        compose.onNodeWithText("apple").performClick()
        await("单词卡")
    }
    private fun check(typed: String) {
        compose.onNode(hasSetTextAction()).performScrollTo().performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(typed)
        click("检查拼写")
        await("准确率")
    }

    @Test fun speaksShowsMeaningChecksSpellingAndRates() {
        open()
        // The shadow engine never reports init by itself; report it as the platform would.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        compose.runOnUiThread { shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) }
        click("朗读")
        assertEquals("apple", shadowOf(tts).lastSpokenText)
        assertFalse(shows("n. 苹果"))
        click("显示释义")
        await("n. 苹果")

        check("appel")
        compose.onNodeWithText("还有差距，准确率 60%（距离 2）").assertExists()
        check("apple")
        compose.onNodeWithText("拼写正确，准确率 100%").assertExists()

        click("很熟")
        await("已记录")
        val sent = synchronized(backend.state) { backend.state.received.single() }
        assertEquals(21, sent.getInt("entry_id"))
        assertEquals("spell", sent.getString("mode"))
        assertEquals(2, sent.getInt("result"))
        assertTrue(sent.getString("score_token") in synchronized(backend.state) { backend.state.scoreTokens.keys })
    }

    @Test fun ratingWithoutCheckIsAWordAnswerAndQueuesOffline() {
        open()
        click("一般")
        await("已记录")
        val sent = synchronized(backend.state) { backend.state.received.single() }
        assertEquals("word", sent.getString("mode"))
        assertEquals(1, sent.getInt("result"))
        assertFalse(sent.has("score_token"))

        backend.server.stop()
        click("不熟")
        await("已离线保存")
        assertEquals(1, synchronized(backend.state) { backend.state.received.size })
    }
}
