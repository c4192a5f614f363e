package com.obderix.app.notifications

/**
 * These mirror the literal action, channel, prefs key and slot cap used by the scheduler and
 * receiver.
 */
private const val ACTION_REMIND = "com.obderix.app.REMIND"

private const val CHANNEL_ID = "obderix_reminder"
private const val CHANNEL_NAME = "学习提醒"
private const val PREFS = "obderix_native"
private const val KEY_REMINDER = "reminder_config"
private const val MAX_SLOTS = 12
