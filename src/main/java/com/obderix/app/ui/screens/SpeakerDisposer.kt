/*
 * Shuts the speaker down when its DisposableEffect leaves composition or restarts.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.obderix.app.ui.Speaker

class SpeakerDisposer(private val speaker: Speaker) : DisposableEffectResult {
    override fun dispose() = speaker.shutdown()
}
