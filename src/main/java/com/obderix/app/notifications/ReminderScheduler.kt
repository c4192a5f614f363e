/*
 * Stores the reminder configuration as JSON in private preferences and turns it into daily
 * repeating alarms that fire ReminderReceiver. sync saves and then schedules; schedule always
 * rereads the stored copy through load, so a change takes effect only after save. Each scheduled
 * slot gets a broadcast PendingIntent with request code 1000 plus its position, and later runs use
 * that code to find and cancel the alarm. The quiet-hours check and the next-time calculation are
 * shared by schedule and nextTrigger.
 */
package com.obderix.app.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.obderix.app.data.ReminderData
import com.obderix.app.data.ReminderSlot
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/** 原生每日提醒调度。
 *
 *  把最新一份提醒配置以 JSON 存入 SharedPreferences，随后在 AlarmManager 上为最多
 *  12 个已开启的槽位注册每日重复闹钟（requestCode: 1000+序号），落在免打扰时段内的槽位跳过。
 */
object ReminderScheduler {

    /** 保存最新提醒配置快照，并立刻重排系统闹钟。 */
    fun sync(context: Context, data: ReminderData) {
        save(context, ReminderConfig(data.enabled, data.quietStart, data.quietEnd, data.slots))
        schedule(context)
    }

    /** 把提醒配置以 JSON 写入本地 SharedPreferences。 */
    fun save(context: Context, config: ReminderConfig) {
        val slotsArray = JSONArray()
        for (slot in config.slots) {
            slotsArray.put(JSONObject().put("id", slot.id).put("hour", slot.hour).put("minute", slot.minute).put("enabled", slot.enabled))
        }
        val json = JSONObject()
            .put("enabled", config.enabled)
            .put("quiet_start", config.quietStart)
            .put("quiet_end", config.quietEnd)
            .put("slots", slotsArray)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_REMINDER, json.toString()).apply()
    }

    /**
     * Returns null when nothing was saved or the JSON cannot be parsed. Missing fields fall back
     * to defaults, such as 20:00 for a slot and 22:30–07:00 for quiet hours, and array entries
     * that are not objects are dropped.
     */
    fun load(context: Context): ReminderConfig? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY_REMINDER, null) ?: return null
        return try {
            val obj = JSONObject(raw)
            val arr = obj.optJSONArray("slots") ?: JSONArray()
            val slots = (0 until arr.length()).mapNotNull {
                val item = arr.optJSONObject(it) ?: return@mapNotNull null
                ReminderSlot(
                    item.optInt("id"),
                    item.optInt("hour", 20),
                    item.optInt("minute", 0),
                    item.optBoolean("enabled", true),
                )
            }
            ReminderConfig(
                obj.optBoolean("enabled", true),
                obj.optString("quiet_start", "22:30"),
                obj.optString("quiet_end", "07:00"),
                slots,
            )
        } catch (_: Throwable) {
            null
        }
    }

    fun schedule(context: Context) {
        val manager = context.getSystemService(AlarmManager::class.java) ?: return
        // Cancels every possible request code first, so slots removed or disabled since the last
        // run stop firing even when the config is now missing or switched off.
        for (index in 0 until MAX_SLOTS) {
            manager.cancel(alarmIntent(context, 1000 + index))
        }
        val config = load(context) ?: return
        if (!config.enabled) return

        config.slots
            .filter { it.enabled }
            .take(MAX_SLOTS)
            .forEachIndexed { index, slot ->
                val hour = slot.hour.coerceIn(0, 23)
                val minute = slot.minute.coerceIn(0, 59)
                if (inQuietHours(config, hour, minute)) return@forEachIndexed
                // An inexact repeating alarm lets the system batch it, so it may fire some time
                // after the slot's exact minute.
                manager.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    nextOccurrence(hour, minute),
                    AlarmManager.INTERVAL_DAY,
                    alarmIntent(context, 1000 + index, slot),
                )
            }
    }

    /** 所有未在免打扰时段内、且已开启的槽位中最早的一次下一个触发时间。 */
    fun nextTrigger(context: Context): Long? {
        val config = load(context) ?: return null
        if (!config.enabled) return null
        // Considers every enabled slot with its raw hour and minute, without the slot cap or the
        // clamping that schedule applies.
        return config.slots
            .filter { it.enabled && !inQuietHours(config, it.hour, it.minute) }
            .minOfOrNull { nextOccurrence(it.hour, it.minute) }
    }

    private fun nextOccurrence(hour: Int, minute: Int): Long {
        val now = Calendar.getInstance()
        val occurrence = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // A time at or before now moves to tomorrow; at 20:00:05, a 20:00 slot yields 20:00 on the
        // next day.
        if (occurrence.timeInMillis <= now.timeInMillis) occurrence.add(Calendar.DAY_OF_YEAR, 1)
        return occurrence.timeInMillis
    }

    // 判断某个时刻是否落在 HH:MM 免打扰时段内；时段可跨午夜（如 22:30–07:00）。
    private fun inQuietHours(config: ReminderConfig, hour: Int, minute: Int): Boolean {
        // A bound that cannot be parsed, or equal start and end, turns quiet hours off entirely.
        val start = parseMinutes(config.quietStart) ?: return false
        val end = parseMinutes(config.quietEnd) ?: return false
        if (start == end) return false
        val value = hour * 60 + minute
        // With 22:30–07:00, start is 1350 and end is 420, so 23:00 (1380) and 06:59 (419) are
        // quiet while 07:00 (420) is not.
        return if (start < end) value in start until end else value >= start || value < end
    }

    private fun parseMinutes(value: String): Int? {
        val parts = value.split(":")
        if (parts.size != 2) return null
        val hour = parts[0].trim().toIntOrNull() ?: return null
        val minute = parts[1].trim().toIntOrNull() ?: return null
        if (hour !in 0..23 || minute !in 0..59) return null
        return hour * 60 + minute
    }

    private fun alarmIntent(context: Context, requestCode: Int, slot: ReminderSlot? = null): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            action = ACTION_REMIND
            // Extras do not count toward PendingIntent identity, so a cancel built with no slot
            // still matches the alarm with the same request code.
            putExtra("hour", slot?.hour ?: 0)
            putExtra("minute", slot?.minute ?: 0)
        }
        return PendingIntent.getBroadcast(
            context, requestCode, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}
