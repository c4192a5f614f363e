package com.obderix.app.data

/** App and study settings. */
data class AppSettings(
    val reminderEnabled: Boolean = true,
    val quietStart: String = "22:30",
    val quietEnd: String = "07:00",
    val dayStartHour: Int = 4,
    val orderMode: String = "review_first",
    val englishAccent: String = "en-US",
    val ttsSpeed: Float = 1.0f,
    val dictationPlays: Int = 2,
    val dictationGapMs: Int = 1500,
    val writeThresholdHigh: Float = 95f,
    val writeThresholdLow: Float = 80f,
    val spellStrict: Boolean = false,
    val gateEnabled: Boolean = true,
    val gateMinutes: Int = 40,
    val gateDailyLimit: Int = 8,
    val gateDifficulty: Int = 2,
    val gateTimeoutSec: Int = 60,
    val gateMaxAttempts: Int = 3,
    val gateLockSec: Int = 60,
    val quizEnabled: Boolean = true,
    val quizTime: String = "19:30",
)
