/*
 * Wraps Android TextToSpeech so callers can ask for speech before the engine is ready: speak()
 * stores the request, and the init callback replays it. shutdown() releases the engine, after
 * which speak() only stores requests.
 */
package com.obderix.app.ui

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * TTS 封装：speak() / stop()。
 * 英文用美式音，否则用普通话音；引擎初始化未完成时只保留最后一条待播。
 */
class Speaker(context: Context) {
    private var ready = false
    /**
     * Holds only the latest early request; a newer one overwrites it, and its flush flag is not
     * kept.
     */
    private var pending: Triple<String, Boolean, Float>? = null
    private val tts = TextToSpeech(context.applicationContext) { status ->
        ready = status == TextToSpeech.SUCCESS
        val queued = pending
        pending = null
        if (ready && queued != null) speakNow(queued.first, queued.second, queued.third, flush = true)
    }

    fun speak(text: String, english: Boolean = true, rate: Float = 1.0f, flush: Boolean = true) {
        if (text.isBlank()) return
        if (!ready) { pending = Triple(text, english, rate); return }
        speakNow(text, english, rate, flush)
    }

    private fun speakNow(text: String, english: Boolean, rate: Float, flush: Boolean) {
        val locale = if (english) Locale.US else Locale.SIMPLIFIED_CHINESE
        val r = tts.setLanguage(locale)
        // Falls back to the device locale when the chosen voice is missing or unsupported.
        if (r == TextToSpeech.LANG_MISSING_DATA || r == TextToSpeech.LANG_NOT_SUPPORTED) {
            tts.setLanguage(Locale.getDefault())
        }
        // For example, 3.0 becomes 2.0 and 0.2 becomes 0.5.
        tts.setSpeechRate(rate.coerceIn(0.5f, 2.0f))
        tts.speak(text, if (flush) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD, null, "obderix-${System.currentTimeMillis()}")
    }

    fun stop() {
        pending = null
        if (ready) tts.stop()
    }

    fun shutdown() {
        ready = false
        pending = null
        tts.shutdown()
    }
}
