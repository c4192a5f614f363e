/*
 * These helpers read org.json objects and arrays without null checks. Each returns its default
 * when the key is absent or holds JSON null. isNull covers both cases before the opt call runs.
 */
package com.obderix.app.data

import org.json.JSONArray
import org.json.JSONObject

// ─── 小工具：null-safe 解析，按 "key 缺失 或 值为 null ⇒ 用默认" 兜底 ───
internal fun JSONObject.str(key: String, def: String = ""): String =
    if (isNull(key)) def else optString(key, def)

/**
 * A value that is not numeric also falls back to def through optInt.
 */
internal fun JSONObject.num(key: String, def: Int = 0): Int =
    if (isNull(key)) def else optInt(key, def)

internal fun JSONObject.longNum(key: String, def: Long = 0L): Long =
    if (isNull(key)) def else optLong(key, def)

internal fun JSONObject.dbl(key: String, def: Double = 0.0): Double =
    if (isNull(key)) def else optDouble(key, def)

internal fun JSONObject.flag(key: String, def: Boolean = false): Boolean =
    if (isNull(key)) def else optBoolean(key, def)

/**
 * Returns null rather than an empty object, so callers must handle absence.
 */
internal fun JSONObject.obj(key: String): JSONObject? =
    if (isNull(key)) null else optJSONObject(key)

/**
 * Never null: a missing, null or non-array value yields a new empty JSONArray.
 */
internal fun JSONObject.arr(key: String): JSONArray =
    (if (isNull(key)) null else optJSONArray(key)) ?: JSONArray()

/**
 * Elements that are not objects are dropped, so the list may be shorter than length().
 */
internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

// 跳过元素值为 JSON null 的项（否则 optString 会返回字符串 "null"）
internal fun JSONArray.strings(): List<String> = (0 until length()).mapNotNull { if (isNull(it)) null else optString(it) }
