/*
 * Wraps the server's JSON API. Each public method builds a JSON body or query string, sends it
 * through the private call, and turns the returned data object into a model, mostly through Parse.
 * call adds the bearer token read from SessionStore, unwraps the code/message/data envelope, and
 * throws ApiException on a nonzero code or IOException when the connection fails. bind saves the
 * token that every later call sends. me and today cache their last good reply in the store, and
 * answer queues its body there for flushQueue to resend.
 */
package com.obderix.app.data

import com.obderix.app.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

private const val BASE = "https://service.example/api/v1"

/**
 * base comes from the system property obderix.base when it is set, otherwise from BASE; paths are
 * appended to it directly.
 */
class Repository(private val store: SessionStore, private val base: String = System.getProperty("obderix.base") ?: BASE) {
    suspend fun bind(code: String) {
        // The store's device number is sent along with the code, and the returned token is saved
        // with setToken, so every later call reads it back.
        val data = call("POST", "/auth/bind", JSONObject().put("code", code).put("device_no", store.deviceNo()).toString())
        store.setToken(data.str("token"))
    }

    /** A failed connection falls back to the last good response, marked fromCache. */
    suspend fun me(): MeResult = try {
        val data = call("GET", "/me")
        // The cache is written only after a successful reply, so a failed or refused call never
        // overwrites it.
        store.cacheMe(data.toString())
        MeResult(Parse.me(data), false)
    } catch (e: IOException) {
        MeResult(Parse.me(JSONObject(store.cachedMe() ?: throw e)), true)
    }

    suspend fun today(): TodayResult = try {
        val data = call("GET", "/today")
        store.cacheToday(data.toString())
        TodayResult(Parse.today(data), false)
    } catch (e: IOException) {
        // Uses the same cache-and-fallback scheme as me, with its own cache slot.
        TodayResult(Parse.today(JSONObject(store.cachedToday() ?: throw e)), true)
    }

    suspend fun quizInfo(): QuizInfo = Parse.quizInfo(call("GET", "/quiz/info"))
    suspend fun quizStart(): QuizSession = Parse.quizSession(call("POST", "/quiz/start", "{}"))

    /** Each answer is (question id, answer, time spent in ms). */
    suspend fun quizSubmit(sessionId: Int, answers: List<Triple<Int, String, Long>>, durationMs: Long): QuizResult {
        // The list order is kept; for example Triple(7, "b", 1200) becomes
        // {"question_id":7,"answer":"b","time_ms":1200}.
        val list = JSONArray(answers.map { (id, a, ms) -> JSONObject().put("question_id", id).put("answer", a).put("time_ms", ms) })
        return Parse.quizResult(call("POST", "/quiz/submit", JSONObject().put("session_id", sessionId).put("duration_ms", durationMs).put("answers", list).toString()))
    }

    suspend fun gate(): GateData = Parse.gate(call("GET", "/gate"))
    suspend fun gateSubmit(token: String, answer: String, elapsedMs: Long): GateResult =
        Parse.gateResult(call("POST", "/gate/submit", JSONObject().put("gate_token", token).put("answer", answer).put("elapsed_ms", elapsedMs).toString()))

    /** Offline the body is queued for flushQueue(); null optionals are left out of the body. */
    suspend fun answer(entryId: Int, result: Int, mode: String, durationMs: Long, accuracy: Double? = null, scoreToken: String? = null, recordingId: Int? = null): AnswerOutcome {
        // org.json removes a key when it is put with null, which is how absent optionals vanish
        // from the text.
        val body = JSONObject().put("entry_id", entryId).put("result", result).put("mode", mode).put("duration_ms", durationMs)
            .put("accuracy", accuracy).put("score_token", scoreToken).put("recording_id", recordingId).toString()
        return try {
            call("POST", "/answer", body)
            AnswerOutcome(queued = false)
        } catch (e: IOException) {
            store.enqueueAnswer(body)
            AnswerOutcome(queued = true)
        }
    }

    /**
     * Resends queued answers in order. A failed connection stops the run and keeps the rest; a body the
     * server refuses is kept too, and the first refusal is thrown afterwards (20004 sends AppRoot to Bind).
     */
    suspend fun flushQueue() {
        // The store keeps the full queue until savePendingAnswers below, so if this coroutine is
        // cancelled midway the queue is unchanged.
        val pending = store.pendingAnswers()
        val left = mutableListOf<String>()
        var refused: ApiException? = null
        for ((i, body) in pending.withIndex()) {
            try {
                call("POST", "/answer", body)
            } catch (e: IOException) {
                // drop(i) keeps the failing body and everything after it, in order; with 5 pending
                // and a failure at i=2, bodies 2, 3 and 4 stay.
                left += pending.drop(i); break
            } catch (e: ApiException) {
                // A refused body stays in the queue and the loop moves on; only the first
                // ApiException is remembered.
                left += body; refused = refused ?: e
            }
        }
        // Answers queued while this ran were appended after the ones read above.
        store.savePendingAnswers(left + store.pendingAnswers().drop(pending.size))
        // The refusal is thrown only after the queue is saved, so the kept bodies are stored even
        // when an error surfaces.
        refused?.let { throw it }
    }

    /**
     * The reply data is ignored, but a nonzero envelope code still throws.
     */
    suspend fun heartbeat(ms: Long) { call("POST", "/heartbeat", JSONObject().put("ms", ms).toString()) }

    suspend fun checkUpdate(): AppUpdateInfo {
        // The installed VERSION_CODE and the platform go in the query; the fields are read
        // straight from data, not through Parse.
        val o = call("GET", "/app/update?version_code=${BuildConfig.VERSION_CODE}&platform=android")
        return AppUpdateInfo(o.str("latest"), o.num("version_code"), o.flag("force"), o.flag("has_update"),
            o.str("file_type"), o.str("url"), o.longNum("size"), o.str("notes"))
    }

    /** The file's bytes are the request body. */
    suspend fun uploadRecording(entryId: Int, file: File, durationMs: Long): RecordingUpload {
        // With no JSON body, call streams the file as application/octet-stream; the entry and
        // duration are integers placed unencoded in the query.
        val o = call("POST", "/recordings?entry_id=$entryId&duration_ms=$durationMs", file = file)
        return RecordingUpload(o.num("id"), o.str("url"), o.num("duration_ms"), o.longNum("size"))
    }

    suspend fun scoreSpelling(entryId: Int, text: String): ScoreResult =
        Parse.score(call("POST", "/score/spelling", JSONObject().put("entry_id", entryId).put("text", text).toString()))
    suspend fun gradeOffline(text: String, ref: String, mode: String): ScoreResult =
        Parse.score(call("POST", "/score/text", JSONObject().put("text", text).put("ref", ref).put("mode", mode).toString()))

    suspend fun overview(days: Int): OverviewData = Parse.overview(call("GET", "/stats/overview?days=$days"))
    suspend fun courseStats(): List<CourseStat> = call("GET", "/stats/courses").arr("list").objects()
        .map { CourseStat(it.num("id"), it.str("name"), it.num("total"), it.num("mastered"), it.dbl("percent")) }
    suspend fun wrongList(type: String, page: Int): WrongPage =
        Parse.wrongPage(call("GET", "/wrong?type=${URLEncoder.encode(type, "UTF-8")}&page=$page"))
    suspend fun wrongPractice(ids: List<Int>): List<TaskItem> =
        call("POST", "/wrong/practice", JSONObject().put("ids", JSONArray(ids)).toString()).arr("tasks").objects().map { Parse.task(it) }

    suspend fun reminder(): ReminderData = Parse.reminder(call("GET", "/reminder"))
    suspend fun saveReminder(enabled: Boolean, quietStart: String, quietEnd: String, slots: List<ReminderSlot>): ReminderData {
        // The reply is parsed into the returned ReminderData rather than echoing the arguments
        // back.
        val list = JSONArray(slots.map { JSONObject().put("id", it.id).put("hour", it.hour).put("minute", it.minute).put("enabled", it.enabled) })
        return Parse.reminder(call("PUT", "/reminder", JSONObject().put("enabled", enabled).put("quiet_start", quietStart)
            .put("quiet_end", quietEnd).put("slots", list).toString()))
    }

    suspend fun tasksHistory(days: Int): List<HistoryDay> = Parse.historyDays(call("GET", "/history/tasks?days=$days"))
    suspend fun quizHistory(): QuizHistoryPage = Parse.quizHistory(call("GET", "/history/quiz"))
    suspend fun gateHistory(): GateHistoryPage = Parse.gateHistory(call("GET", "/history/gate"))

    /**
     * One request with the token; sends [body] as JSON or [file] as raw bytes and returns the envelope's
     * data. A code other than 0 throws ApiException; a failed connection throws IOException.
     */
    private suspend fun call(method: String, path: String, body: String? = null, file: File? = null): JSONObject = withContext(Dispatchers.IO) {
        // withContext(Dispatchers.IO) runs the blocking HttpURLConnection work off the caller's
        // thread.
        val conn = URL(base + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            // Timeouts are in milliseconds; when one expires it raises SocketTimeoutException, an
            // IOException, so it takes the same offline paths as a lost connection.
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            // The token is read on every request, so a token just saved by bind applies at once.
            conn.setRequestProperty("Authorization", "Bearer " + store.getToken())
            if (body != null || file != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", if (file != null) "application/octet-stream" else "application/json; charset=utf-8")
                // file wins when both are given; otherwise the check above guarantees body is
                // non-null, and toByteArray encodes it as UTF-8.
                conn.outputStream.use { out -> if (file != null) file.inputStream().use { it.copyTo(out) } else out.write(body!!.toByteArray()) }
            }
            val status = conn.responseCode
            // Statuses of 400 and above carry their body in errorStream, which may be null; a null
            // stream gives an empty text.
            val text = (if (status >= 400) conn.errorStream else conn.inputStream)?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            // Empty or non-JSON text makes JSONObject throw JSONException, which is neither
            // IOException nor ApiException, so no cache or queue fallback applies to it.
            val envelope = JSONObject(text)
            val code = envelope.num("code")
            // The envelope code decides success, not the HTTP status: HTTP 401 with code 20004
            // throws ApiException(20004, message, 401).
            if (code != 0) throw ApiException(code, envelope.str("message"), status)
            // When obj gives null, an empty object is returned, so calls such as heartbeat still
            // succeed.
            envelope.obj("data") ?: JSONObject()
        } finally {
            // The finally block disconnects after success and after every exception.
            conn.disconnect()
        }
    }
}
