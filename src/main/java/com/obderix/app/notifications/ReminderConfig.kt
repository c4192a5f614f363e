package com.obderix.app.notifications

import com.obderix.app.data.ReminderSlot

/** 解析后的提醒配置。 */
data class ReminderConfig(
    val enabled: Boolean,
    val quietStart: String,
    val quietEnd: String,
    val slots: List<ReminderSlot>,
)
