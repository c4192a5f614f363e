package com.obderix.app.data

import java.io.File

/**
 * A private top-level constant, so only code in this file can see it.
 */
private const val BASE = "https://service.example/api/v1"

// SKELETON (coordinator): signatures fixed for the screens; the data-layer helper writes the bodies.
class Repository(private val store: SessionStore, private val base: String = System.getProperty("obderix.base") ?: BASE) {
    suspend fun bind(code: String): Unit = TODO()
    suspend fun me(): MeResult = TODO()
    suspend fun today(): TodayResult = TODO()
    suspend fun quizInfo(): QuizInfo = TODO()
    suspend fun quizStart(): QuizSession = TODO()
    suspend fun quizSubmit(sessionId: Int, answers: List<Triple<Int, String, Long>>, durationMs: Long): QuizResult = TODO()
    suspend fun gate(): GateData = TODO()
    suspend fun gateSubmit(token: String, answer: String, elapsedMs: Long): GateResult = TODO()
    suspend fun answer(entryId: Int, result: Int, mode: String, durationMs: Long, accuracy: Double? = null, scoreToken: String? = null, recordingId: Int? = null): AnswerOutcome = TODO()
    suspend fun flushQueue(): Unit = TODO()
    suspend fun heartbeat(ms: Long): Unit = TODO()
    suspend fun checkUpdate(): AppUpdateInfo = TODO()
    suspend fun uploadRecording(entryId: Int, file: File, durationMs: Long): RecordingUpload = TODO()
    suspend fun scoreSpelling(entryId: Int, text: String): ScoreResult = TODO()
    suspend fun gradeOffline(text: String, ref: String, mode: String): ScoreResult = TODO()
    suspend fun overview(days: Int): OverviewData = TODO()
    suspend fun courseStats(): List<CourseStat> = TODO()
    suspend fun wrongList(type: String, page: Int): WrongPage = TODO()
    suspend fun wrongPractice(ids: List<Int>): List<TaskItem> = TODO()
    suspend fun reminder(): ReminderData = TODO()
    suspend fun saveReminder(enabled: Boolean, quietStart: String, quietEnd: String, slots: List<ReminderSlot>): ReminderData = TODO()
    suspend fun tasksHistory(days: Int): List<HistoryDay> = TODO()
    suspend fun quizHistory(): QuizHistoryPage = TODO()
    suspend fun gateHistory(): GateHistoryPage = TODO()
}
