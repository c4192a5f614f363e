/*
 * Holds the server's reply for an uploaded recording, built in Repository.uploadRecording.
 */
package com.obderix.app.data

data class RecordingUpload(val id: Int, val url: String, val durationMs: Int, val size: Long)
