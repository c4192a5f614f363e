/*
 * Creates the reminder notification channel on Android 8.0 and later, so that the channel exists
 * before any reminder is posted.
 */
package com.obderix.app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** 家庭背书「学习提醒」通知通道。 */
object ObderixNotifications {

    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // An existing channel is left as it is, so repeat calls change nothing.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "每日背诵与复习提醒"
            },
        )
    }
}
