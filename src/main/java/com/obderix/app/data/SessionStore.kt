/*
 * Keeps session data in one private SharedPreferences file: a token, a generated device number,
 * two cached JSON strings, and a queue of pending answer bodies stored as a JSON array string.
 */
package com.obderix.app.data

import android.content.Context
import org.json.JSONArray
import java.util.UUID

class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("obderix_native", Context.MODE_PRIVATE)

    fun getToken(): String = prefs.getString("token", "").orEmpty()
    fun setToken(value: String) = prefs.edit().putString("token", value).apply()

    fun deviceNo(): String {
        val current = prefs.getString("device_no", "").orEmpty()
        if (current.isNotBlank()) return current
        // Made once, then reused: "android-" plus 24 hex characters of a UUID with its dashes
        // removed.
        val value = "android-" + UUID.randomUUID().toString().replace("-", "").take(24)
        prefs.edit().putString("device_no", value).apply()
        return value
    }

    fun cacheMe(json: String) = prefs.edit().putString("cache_me", json).apply()
    fun cachedMe(): String? = prefs.getString("cache_me", null)

    fun cacheToday(json: String) = prefs.edit().putString("cache_today", json).apply()
    fun cachedToday(): String? = prefs.getString("cache_today", null)

    fun enqueueAnswer(body: String) {
        // An unreadable stored array becomes empty here, so its old entries are lost on save.
        val old = runCatching { JSONArray(prefs.getString("pending_answers", "[]") ?: "[]") }.getOrDefault(JSONArray())
        old.put(body)
        prefs.edit().putString("pending_answers", old.toString()).apply()
    }

    fun pendingAnswers(): List<String> {
        val arr = runCatching { JSONArray(prefs.getString("pending_answers", "[]") ?: "[]") }.getOrDefault(JSONArray())
        // Blank entries are dropped, so indexes may not match the stored array.
        return (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }
    }

    fun savePendingAnswers(items: List<String>) {
        prefs.edit().putString("pending_answers", JSONArray(items).toString()).apply()
    }

    fun clearAll() {
        // Also wipes the device number, so the next deviceNo call makes a new one.
        prefs.edit().clear().apply()
    }
}
