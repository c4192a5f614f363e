/*
 * Turns one dictation playback into a no-argument click handler by capturing its entry, scope,
 * speaker, states and language flag.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.obderix.app.data.AppSettings
import com.obderix.app.data.Entry
import com.obderix.app.ui.Speaker

import kotlinx.coroutines.CoroutineScope

internal class PlayDictationAction(
    private val entry: Entry,
    private val scope: CoroutineScope,
    private val playing: MutableState<Boolean>,
    private val settings: MutableState<AppSettings>,
    private val speaker: Speaker,
    private val english: Boolean,
) : () -> Unit {
    /**
     * Each call forwards these same captured values to playDictation, so repeated clicks share one
     * playing state.
     */
    override fun invoke(): Unit = playDictation(
        entry,
        scope,
        playing,
        settings,
        speaker,
        english
    )
}
