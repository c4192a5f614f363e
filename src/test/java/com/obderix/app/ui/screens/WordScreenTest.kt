package com.obderix.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.TestBackend
import com.obderix.app.await
import com.obderix.app.click
import com.obderix.app.openTask
import com.obderix.app.shows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** A word card opened from Today — speak, meaning, spelling check, rating against the stand-in. */
@RunWith(AndroidJUnit4::class)
class WordScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun open() {
        compose.openTask("apple")
        // Waiting for the card header makes sure its controls exist before later steps use them.
        compose.await("单词卡", true)
    }
    private fun check(typed: String) {
        // The field is cleared first, so a second check replaces the earlier text instead of
        // appending to it.
        compose.onNode(hasSetTextAction()).performScrollTo().performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(typed)
        compose.click("检查拼写")
        compose.await("准确率", true)
    }

    @Test fun speaksShowsMeaningChecksSpellingAndRates() {
        open()
        // The shadow engine never reports init by itself; report it as the platform would.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        compose.runOnUiThread { shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) }
        compose.click("朗读")
        assertEquals("apple", shadowOf(tts).lastSpokenText)
        // The meaning stays hidden until its button is tapped.
        assertFalse(compose.shows("n. 苹果", true))
        compose.click("显示释义")
        compose.await("n. 苹果", true)

        check("appel")
        // "appel" is 2 edits from "apple", and 60% fits 1 − 2/5 for a five-letter word.
        compose.onNodeWithText("还有差距，准确率 60%（距离 2）").assertExists()
        check("apple")
        compose.onNodeWithText("拼写正确，准确率 100%").assertExists()

        // Per the assertions below, this rating is sent as result 2, and 一般 is sent as 1.
        compose.click("很熟")
        compose.await("已记录", true)
        val sent = synchronized(backend.state) { backend.state.received.single() }
        assertEquals(21, sent.getInt("entry_id"))
        assertEquals("spell", sent.getString("mode"))
        assertEquals(2, sent.getInt("result"))
        assertTrue(sent.getString("score_token") in synchronized(backend.state) { backend.state.scoreTokens.keys })
    }

    /** A verdict that comes back after the spelling was edited would describe the old text: none shows. */
    @Test fun anEditDuringTheCheckDropsItsVerdict() {
        open()
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("appel")
        synchronized(backend.state) {  // the stand-in answers once this lock is let go
            compose.click("检查拼写")
            compose.onNode(hasSetTextAction()).performTextClearance()
            // The retyped word differs from the one being checked, so the verdict that arrives
            // describes the old text.
            compose.onNode(hasSetTextAction()).performTextInput("apple")
        }
        // The button label returning means the check's reply has been handled.
        compose.await("检查拼写")
        assertFalse(compose.shows("准确率", true))
    }

    @Test fun ratingWithoutCheckIsAWordAnswerAndQueuesOffline() {
        open()
        compose.click("一般")
        compose.await("已记录", true)
        val sent = synchronized(backend.state) { backend.state.received.single() }
        assertEquals("word", sent.getString("mode"))
        assertEquals(1, sent.getInt("result"))
        // Without a prior check there is no score token to attach.
        assertFalse(sent.has("score_token"))

        backend.server.stop()
        compose.click("不熟")
        compose.await("已离线保存", true)
        // The count stays at 1, so the third rating went only to the local queue.
        assertEquals(1, synchronized(backend.state) { backend.state.received.size })
    }
}
