package com.obderix.app.notifications

/** The reminder alarm's action, the notification channel, where the config is kept, and the slot cap. */
internal const val ACTION_REMIND = "com.obderix.app.REMIND"

internal const val CHANNEL_ID = "obderix_reminder"
internal const val CHANNEL_NAME = "学习提醒"
internal const val PREFS = "obderix_native"
internal const val KEY_REMINDER = "reminder_config"
internal const val MAX_SLOTS = 12
