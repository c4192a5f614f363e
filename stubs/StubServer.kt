// Stand-in for the app's backend, for runs and tests (the real one cannot be had): an HTTP server on
// 127.0.0.1 serving the calls data/Repository.kt makes, with the same {"code","message","data"}
// envelope, over the in-memory StubState. Run on its own with the command in README.md, or
// in-process from tests: StubServer.start() … stop().
package com.obderix.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONException
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer private constructor(val state: StubState, private val http: HttpServer, private val pool: ExecutorService) {
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v1"
    /** Bind codes issued at start and not used yet. */
    val codes: List<String> get() = synchronized(state) { state.unusedCodes() }

    fun stop() { http.stop(0); pool.shutdownNow() }

    private fun handle(ex: HttpExchange) {
        val out = try {
            val path = ex.requestURI.path.removePrefix("/api/v1")
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val bytes = ex.requestBody.readBytes()
            if (ex.requestMethod == "GET" && path.startsWith("/recordings/")) {
                val rec = synchronized(state) { state.recordings[path.substringAfterLast('/').toIntOrNull()] }
                if (rec != null) return send(ex, 200, rec.bytes, "audio/mp4")
            }
            val data = synchronized(state) { route(ex, "${ex.requestMethod} $path", query, bytes) }
            JSONObject().put("code", 0).put("message", "ok").put("data", data)
        } catch (e: ApiError) {
            JSONObject().put("code", e.code).put("message", e.message).put("data", JSONObject.NULL)
        } catch (e: JSONException) {
            JSONObject().put("code", 40000).put("message", "参数错误 / bad request: ${e.message}").put("data", JSONObject.NULL)
        } catch (e: Exception) {
            JSONObject().put("code", 50000).put("message", "服务器错误 / server error: $e").put("data", JSONObject.NULL)
        }
        send(ex, 200, out.toString().toByteArray(), "application/json; charset=utf-8")
    }

    private fun route(ex: HttpExchange, call: String, q: Map<String, String>, bytes: ByteArray): JSONObject {
        fun body() = if (bytes.isEmpty()) JSONObject() else JSONObject(String(bytes, Charsets.UTF_8))
        if (call == "POST /auth/bind") return body().let { state.bind(it.getString("code"), it.optString("device_no")) }
        state.auth(ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim() ?: "")
        return when (call) {
            "GET /me" -> state.me()
            "GET /today" -> state.todayJson()
            "POST /answer" -> state.answer(body())
            "POST /heartbeat" -> state.heartbeat(body().optLong("ms"))
            "POST /score/text" -> state.scoreText(body())
            "POST /score/spelling" -> state.scoreSpelling(body())
            "GET /quiz/info" -> state.quizInfo()
            "POST /quiz/start" -> state.quizStart()
            "POST /quiz/submit" -> state.quizSubmit(body())
            "GET /gate" -> state.gate()
            "POST /gate/submit" -> state.gateSubmit(body())
            "GET /stats/overview" -> state.overview(q["days"]?.toIntOrNull() ?: 7)
            "GET /stats/courses" -> state.courseStats()
            "GET /wrong" -> state.wrongList(q["type"] ?: "", q["page"]?.toIntOrNull() ?: 1)
            "POST /wrong/practice" -> body().getJSONArray("ids").let { a -> state.wrongPractice((0 until a.length()).map { a.getInt(it) }) }
            "GET /reminder" -> state.reminder()
            "PUT /reminder" -> state.saveReminder(body())
            "GET /history/tasks" -> state.tasksHistory(q["days"]?.toIntOrNull() ?: 7)
            "GET /history/quiz" -> state.quizHistory()
            "GET /history/gate" -> state.gateHistory()
            "POST /recordings" -> state.upload(q.getValue("entry_id").toInt(), q["duration_ms"]?.toLongOrNull() ?: 0L, bytes,
                "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"}/api/v1")
            "GET /app/update" -> state.update(q["version_code"]?.toIntOrNull() ?: 0)
            else -> throw ApiError(40400, "接口不存在 / not found: $call")
        }
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts on 127.0.0.1 (port 0 = a free one). Pass the state of a stopped server to start it again with the same data. */
        fun start(port: Int = 0, state: StubState = StubState()): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val pool = Executors.newCachedThreadPool()
            val server = StubServer(state, http, pool)
            http.createContext("/") { server.handle(it) }
            http.executor = pool
            http.start()
            return server
        }
    }
}

/** Standalone run: port from the first argument (default 8080); prints the base URL and the bind codes. */
fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Stand-in backend (not the real service) listening: ${server.baseUrl}")
    println("Run the app with -Dobderix.base=${server.baseUrl}")
    println("Bind codes (each works once): ${server.codes.joinToString(" ")}")
    println("Expired bind code (answers 20002): ${server.state.expiredCode}")
    Thread.currentThread().join()
}
