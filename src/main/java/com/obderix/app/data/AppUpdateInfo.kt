/*
 * Immutable record of update details: version string and code, force and hasUpdate flags, file
 * type, url, size and notes.
 */
package com.obderix.app.data

data class AppUpdateInfo(
    val latest: String,
    val versionCode: Int,
    val force: Boolean,
    val hasUpdate: Boolean,
    val fileType: String,
    val url: String,
    val size: Long,
    val notes: String
)
