// Stand-in for the app's backend, for runs and tests: the in-memory data (seeded at start with one
// family, one student, three courses and the quiz / gate question banks) and the rules of each call.
// Callers hold the StubState lock (StubServer does).
package com.obderix.stub

import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

class ApiError(val code: Int, override val message: String) : Exception(message)

internal fun jarr(items: List<Any?>) = JSONArray().also { a -> items.forEach { a.put(it ?: JSONObject.NULL) } }

class StubCourse(val id: Int, val name: String, val type: String, val lang: String, val modes: List<String>)
class StubEntry(val id: Int, val courseId: Int, val title: String, val content: String, val kind: String,
                val phonetic: String, val meaning: String, val translation: String, val example: String) {
    var seen = false; var stage = 0; var dueDay = ""; var lastResult = 0
}
class StubTask(val id: Int, val entryId: Int, val taskType: Int, val practice: String, val sort: Int) { var status = 0 }
/** answer: the option letter for choice questions, accepted texts joined by "|" for text questions. */
class Question(val id: Int, val subject: String, val type: String, val q: String, val options: List<String>,
               val answer: String, val explain: String, val difficulty: Int = 2)
class QuizRun(val id: Int, val questions: List<Question>, val startedAt: Long, val durationSec: Int) {
    var status = "active"; var finishedAt = 0L; var correct = 0; var score = 0.0; var durationMs = 0L
}
class WrongRecord(val id: Int, val bizType: String, val bizId: Int, var source: String) {
    var count = 0; var lastAt = ""; var mastered = false
}
class PendingGate(val token: String, val question: Question) { var attempts = 0 }
class Slot(val id: Int, val hour: Int, val minute: Int, val enabled: Boolean)
class Recording(val id: Int, val entryId: Int, val bytes: ByteArray, val durationMs: Long)

class StubState {
    /** Wall clock in ms; tests may shift it. */
    var clock: () -> Long = { System.currentTimeMillis() }
    private var seq = 100
    private fun nextId() = ++seq
    private val zone = ZoneId.systemDefault()

    // ── family, student, settings (keys as Parse.settings reads them; tests may put other values) ──
    var familyName = "李家"
    var studentName = "李小雨"
    var grade = 4
    val settings = JSONObject("""{"reminder_enabled":1,"quiet_start":"22:30","quiet_end":"07:00","day_start_hour":4,
        "order_mode":"review_first","english_accent":"en-US","tts_speed":1.0,"dictation_plays":2,"dictation_gap_ms":1500,
        "write_threshold_high":95.0,"write_threshold_low":80.0,"spell_strict":0,"gate_enabled":1,"gate_minutes":40,
        "gate_daily_limit":8,"gate_difficulty":2,"gate_timeout_sec":60,"gate_max_attempts":3,"gate_lock_sec":60,
        "quiz_enabled":1,"quiz_time":"19:30"}""")
    var newPerDay = 3
    var quizPerSubject = 2
    var quizDurationMin = 10
    var wrongPageSize = 10
    var scoreTokenTtlSec = 600L

    // ── bind codes and tokens ──
    private fun code() = (1..8).map { "ABCDEFGHJKMNPQRSTUVWXYZ23456789".random() }.joinToString("")
    val issuedCodes = List(5) { code() }
    val usedCodes = mutableSetOf<String>()
    var expiredCode = code()
    /** token → device_no; clear it to make the app's login expire. */
    val tokens = mutableMapOf<String, String>()
    fun unusedCodes() = issuedCodes.filter { it !in usedCodes }

    // ── courses and entries ──
    val courses = listOf(
        StubCourse(1, "小学古诗背诵", "text", "zh", listOf("recite", "dictation")),
        StubCourse(2, "英语核心词汇", "word", "en", listOf("word", "mixed")),
        StubCourse(3, "英语短文默写", "article", "en", listOf("write", "mixed")),
    )
    val entries = listOf(
        StubEntry(11, 1, "静夜思", "床前明月光，疑是地上霜。举头望明月，低头思故乡。", "text", "", "唐·李白",
            "明亮的月光洒在床前，好像地上泛起了一层霜。抬头望着明月，低头思念故乡。", ""),
        StubEntry(12, 1, "春晓", "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。", "text", "", "唐·孟浩然",
            "春夜睡得香甜，不知不觉天就亮了，到处都能听到鸟儿的叫声。想起昨夜的风雨声，不知吹落了多少花朵。", ""),
        StubEntry(13, 1, "登鹳雀楼", "白日依山尽，黄河入海流。欲穷千里目，更上一层楼。", "text", "", "唐·王之涣",
            "夕阳依傍着山峦慢慢落下，黄河向着大海滔滔奔流。想要看到千里之外的风光，就要再登上一层楼。", ""),
        StubEntry(21, 2, "apple", "apple", "word", "/ˈæpl/", "n. 苹果", "", "I eat an apple every day."),
        StubEntry(22, 2, "library", "library", "word", "/ˈlaɪbrəri/", "n. 图书馆", "", "We read books in the library."),
        StubEntry(23, 2, "beautiful", "beautiful", "word", "/ˈbjuːtɪfl/", "adj. 美丽的", "", "What a beautiful garden!"),
        StubEntry(31, 3, "My Family", "There are four people in my family. My father is a doctor and my mother is a teacher. " +
            "I have a little brother. We love each other.", "article", "", "介绍家人",
            "我家有四口人。爸爸是医生，妈妈是老师。我有一个弟弟。我们彼此相爱。", ""),
        StubEntry(32, 3, "A Rainy Day", "It is raining today. I stay at home and read a book. My cat sleeps next to me.",
            "article", "", "雨天在家", "今天下雨了。我待在家里看书。我的猫睡在我旁边。", ""),
    )
    fun entry(id: Int) = entries.firstOrNull { it.id == id } ?: throw ApiError(40400, "内容不存在 / entry not found")
    private fun course(e: StubEntry) = courses.first { it.id == e.courseId }

    // ── question banks ──
    val quizBank = listOf(
        Question(101, "chinese", "choice", "“床前明月光”的下一句是？", listOf("疑是地上霜", "低头思故乡", "举头望明月", "春眠不觉晓"), "A", "出自李白《静夜思》。"),
        Question(102, "chinese", "text", "“春眠不觉晓”的作者是谁？", listOf(), "孟浩然", "出自孟浩然《春晓》。"),
        Question(103, "chinese", "choice", "下列哪一组是反义词？", listOf("高兴—快乐", "大—小", "美丽—漂亮", "明亮—光明"), "B", "“大”和“小”意思相反。"),
        Question(104, "chinese", "text", "“欲穷千里目”的下一句是？", listOf(), "更上一层楼", "出自王之涣《登鹳雀楼》。"),
        Question(201, "math", "choice", "7 × 8 = ?", listOf("54", "56", "63", "48"), "B", "七八五十六。"),
        Question(202, "math", "text", "125 + 375 = ?", listOf(), "500", "个位 5+5=10 进一，依次相加得 500。"),
        Question(203, "math", "choice", "边长 5 厘米的正方形，周长是多少厘米？", listOf("10", "20", "25", "15"), "B", "周长 = 边长 × 4 = 20。"),
        Question(204, "math", "text", "36 ÷ 4 = ?", listOf(), "9", "四九三十六。"),
        Question(301, "english", "choice", "“苹果”的英文是？", listOf("banana", "apple", "orange", "pear"), "B", "apple 意为苹果。"),
        Question(302, "english", "text", "I ___ a student. (am / is / are)", listOf(), "am", "主语 I 搭配 am。"),
        Question(303, "english", "choice", "Which word means “图书馆”?", listOf("library", "laboratory", "literature", "liberty"), "A", "library 意为图书馆。"),
        Question(304, "english", "text", "“beautiful” 的中文意思是？", listOf(), "美丽的|美丽|漂亮的|漂亮", "beautiful 意为美丽的、漂亮的。"),
    )
    val gateBank = listOf(
        Question(901, "math", "choice", "9 + 6 = ?", listOf("13", "14", "15", "16"), "15", "", 1),
        Question(902, "math", "choice", "12 × 12 = ?", listOf("124", "144", "132", "154"), "144", "", 2),
        Question(903, "chinese", "choice", "“白日依山尽”的下一句是？", listOf("黄河入海流", "欲穷千里目", "更上一层楼", "疑是地上霜"), "黄河入海流", "", 2),
        Question(904, "english", "choice", "“water” 的中文意思是？", listOf("火", "水", "土", "风"), "水", "", 2),
        Question(905, "math", "choice", "一本书 240 页，每天看 30 页，几天看完？", listOf("6", "7", "8", "9"), "8", "", 3),
    )

    // ── activity ──
    val tasks = mutableMapOf<String, MutableList<StubTask>>()
    /** Bodies of the answers received, in order. */
    val received = mutableListOf<JSONObject>()
    val scoreTokens = mutableMapOf<String, Long>()
    val learnedMs = mutableMapOf<String, Long>()
    val activeDays = mutableSetOf<String>()
    val quizzes = mutableListOf<QuizRun>()
    val wrong = mutableListOf<WrongRecord>()
    /** Learned time since the last gate; heartbeats add to it. */
    var gateClockMs = 0L
    var pendingGate: PendingGate? = null
    var lockedUntil = 0L
    val gatesPassed = mutableMapOf<String, Int>()
    val gateLog = mutableListOf<JSONObject>()
    var reminderSlots = mutableListOf(Slot(1, 7, 0, false), Slot(2, 19, 0, true))
    val recordings = mutableMapOf<Int, Recording>()
    var latestVersion = "0.3.2"
    var latestCode = 302
    var forceUpdate = false
    var updateNotes = "修复已知问题，提升稳定性。"

    // ── time helpers ──
    private fun cfg(key: String) = settings.optInt(key)
    private fun local(ms: Long) = LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), zone)
    fun fmt(ms: Long): String = local(ms).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    fun day(ms: Long = clock()): String = local(ms).minusHours(cfg("day_start_hour").toLong()).toLocalDate().toString()
    private fun dayMinus(n: Long) = LocalDate.parse(day()).minusDays(n).toString()

    // ── bind / auth ──
    fun bind(code: String, deviceNo: String): JSONObject {
        val c = code.trim().uppercase()
        if (c == expiredCode) throw ApiError(20002, "绑定码已过期 / bind code expired")
        if (c in usedCodes) throw ApiError(20003, "绑定码已使用 / bind code already used")
        if (c !in issuedCodes) throw ApiError(20001, "绑定码无效 / unknown bind code")
        usedCodes += c
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = deviceNo
        return JSONObject().put("token", token).put("student", studentJson())
    }
    fun auth(token: String) { if (token.isBlank() || token !in tokens) throw ApiError(20004, "登录已过期，请重新绑定 / login expired") }

    private fun studentJson() = JSONObject().put("id", 1).put("name", studentName).put("grade", grade).put("avatar", "")
        .put("family", JSONObject().put("id", 1).put("name", familyName))

    // ── today ──
    fun today(d: String = day()): MutableList<StubTask> = tasks.getOrPut(d) {
        var sort = 0
        courses.flatMap { c ->
            val mine = entries.filter { it.courseId == c.id }
            val review = mine.filter { it.seen && it.dueDay <= d }
            val fresh = mine.filter { !it.seen }.take(newPerDay)
            (if (settings.optString("order_mode") == "review_first") review + fresh else fresh + review)
                .mapIndexed { i, e -> StubTask(nextId(), e.id, if (e.seen) 2 else 1, c.modes[i % c.modes.size], sort++) }
        }.toMutableList()
    }

    fun taskJson(t: StubTask): JSONObject {
        val e = entry(t.entryId); val c = course(e)
        return JSONObject().put("id", t.id).put("task_type", t.taskType).put("practice", t.practice).put("status", t.status)
            .put("sort", t.sort)
            .put("course", JSONObject().put("id", c.id).put("name", c.name).put("type", c.type).put("lang", c.lang))
            .put("entry", JSONObject().put("id", e.id).put("title", e.title).put("content", e.content).put("kind", e.kind)
                .put("phonetic", e.phonetic).put("meaning", e.meaning).put("translation", e.translation)
                .put("example", e.example).put("audio_url", ""))
            .put("progress", JSONObject().put("stage", e.stage).put("due_at", e.dueDay).put("last_result", e.lastResult))
    }

    fun streak(): Int {
        var d = LocalDate.parse(day()); if (d.toString() !in activeDays) d = d.minusDays(1)
        var n = 0
        while (d.toString() in activeDays) { n++; d = d.minusDays(1) }
        return n
    }
    private fun mastered() = entries.count { it.stage >= MASTER_STAGE }

    fun todayJson(): JSONObject {
        val list = today(); val done = list.count { it.status == 1 }
        return JSONObject().put("day", day()).put("tasks", jarr(list.map { taskJson(it) })).put("stats", JSONObject()
            .put("total", list.size).put("done", done).put("remaining", list.size - done)
            .put("new", list.count { it.taskType == 1 }).put("review", list.count { it.taskType == 2 })
            .put("streak", streak()).put("learned_ms", learnedMs[day()] ?: 0L).put("gate_count", gatesPassed[day()] ?: 0))
    }

    fun me(): JSONObject {
        val list = today()
        return JSONObject().put("student", studentJson()).put("settings", settings).put("stats", JSONObject()
            .put("today_done", list.count { it.status == 1 }).put("today_total", list.size)
            .put("mastered", mastered()).put("streak", streak()))
    }

    // ── answers, grading, wrong book ──
    /** Word ratings are 0 / 1 / 2; every other mode sends a level 1..5. Levels up to 2 are low. */
    fun answer(b: JSONObject): JSONObject {
        val e = entry(b.getInt("entry_id"))
        val token = b.optString("score_token", "")
        if (token.isNotEmpty() && (scoreTokens[token] ?: 0L) < clock()) throw ApiError(40010, "评分凭证无效或已过期 / score token expired")
        val mode = b.getString("mode"); val result = b.getInt("result")
        val level = if (mode == "word" || mode == "spell") listOf(1, 3, 5)[result.coerceIn(0, 2)] else result
        received += b
        e.seen = true; e.lastResult = result
        e.stage = when { level >= 5 -> e.stage + 1; level >= 3 -> maxOf(e.stage, 1); else -> 0 }
        e.dueDay = LocalDate.parse(day()).plusDays(INTERVALS[minOf(e.stage, INTERVALS.size - 1)]).toString()
        today().firstOrNull { it.entryId == e.id && it.status == 0 }?.status = 1
        activeDays += day()
        if (level <= 2) addWrong("entry", e.id, mode)
        else if (level >= 5) wrong.filter { it.bizType == "entry" && it.bizId == e.id }.forEach { it.mastered = true }
        return JSONObject().put("entry_id", e.id).put("stage", e.stage).put("due_at", e.dueDay)
    }

    private fun addWrong(type: String, id: Int, source: String) {
        val w = wrong.firstOrNull { it.bizType == type && it.bizId == id } ?: WrongRecord(nextId(), type, id, source).also { wrong += it }
        w.count++; w.lastAt = fmt(clock()); w.mastered = false; w.source = source
    }

    private fun issueToken(o: JSONObject): JSONObject {
        val t = UUID.randomUUID().toString().replace("-", "")
        scoreTokens[t] = clock() + scoreTokenTtlSec * 1000
        return o.put("score_token", t).put("expires_in", scoreTokenTtlSec)
    }
    fun scoreText(b: JSONObject) = issueToken(StubScoring.grade(b.getString("text"), b.getString("ref"),
        settings.optDouble("write_threshold_high"), settings.optDouble("write_threshold_low")))
    fun scoreSpelling(b: JSONObject) = issueToken(StubScoring.spelling(b.getString("text"),
        entry(b.getInt("entry_id")).content, cfg("spell_strict") == 1))

    fun wrongList(type: String, page: Int): JSONObject {
        val all = wrong.filter { w ->
            type.isBlank() || type == "all" || w.bizType == type ||
                (w.bizType == "entry" && entry(w.bizId).kind == type) || (w.bizType == "question" && type == "quiz")
        }.sortedWith(compareByDescending<WrongRecord> { it.lastAt }.thenByDescending { it.id })
        val pages = maxOf(1, (all.size + wrongPageSize - 1) / wrongPageSize)
        val list = all.drop((page.coerceAtLeast(1) - 1) * wrongPageSize).take(wrongPageSize).map { w ->
            val e = if (w.bizType == "entry") entry(w.bizId) else null
            val q = quizBank.firstOrNull { w.bizType == "question" && it.id == w.bizId }
            JSONObject().put("id", w.id).put("biz_type", w.bizType).put("biz_id", w.bizId).put("source", w.source)
                .put("wrong_count", w.count).put("last_wrong_at", w.lastAt).put("mastered", if (w.mastered) 1 else 0)
                .put("entry", e?.let { JSONObject().put("title", it.title).put("kind", it.kind).put("phonetic", it.phonetic).put("meaning", it.meaning) } ?: JSONObject.NULL)
                .put("question", q?.let { JSONObject().put("q", it.q).put("answer", shown(it)) } ?: JSONObject.NULL)
        }
        return JSONObject().put("list", jarr(list)).put("pagination", page(page, pages, all.size))
    }
    private fun page(p: Int, pages: Int, total: Int) = JSONObject().put("page", p).put("total_pages", pages).put("total", total)

    /** Practice tasks for the chosen wrong-book entries; "mixed" lets the app pick the screen by entry kind. */
    fun wrongPractice(ids: List<Int>): JSONObject {
        var sort = 0
        val list = wrong.filter { it.id in ids && it.bizType == "entry" }
            .map { taskJson(StubTask(nextId(), it.bizId, 3, "mixed", sort++)) }
        return JSONObject().put("tasks", jarr(list))
    }

    // ── quiz ──
    private fun shown(q: Question) = q.answer.substringBefore('|')
    private fun openQuiz() = quizzes.lastOrNull { it.status == "active" && remaining(it) > 0 }
    private fun remaining(r: QuizRun) = (r.durationSec - (clock() - r.startedAt) / 1000).toInt()
    private fun doneToday() = quizzes.any { it.status == "finished" && day(it.finishedAt) == day() }

    fun quizInfo(): JSONObject {
        val open = openQuiz()
        val now = local(clock()).toLocalTime()
        val due = cfg("quiz_enabled") == 1 && !now.isBefore(LocalTime.parse(settings.optString("quiz_time")))
        return JSONObject().put("enabled", cfg("quiz_enabled")).put("due", due).put("done_today", doneToday())
            .put("per_subject", quizPerSubject).put("duration_min", quizDurationMin).put("quiz_time", settings.optString("quiz_time"))
            .put("session", open?.let { JSONObject().put("id", it.id).put("status", it.status).put("started_at", fmt(it.startedAt)).put("remaining_sec", remaining(it)) } ?: JSONObject.NULL)
    }

    fun quizStart(): JSONObject {
        val run = openQuiz() ?: QuizRun(nextId(), listOf("chinese", "math", "english").flatMap { s ->
            val bank = quizBank.filter { it.subject == s }
            List(minOf(quizPerSubject, bank.size)) { bank[(quizzes.size * quizPerSubject + it) % bank.size] }
        }, clock(), quizDurationMin * 60).also { quizzes += it }
        return JSONObject().put("session_id", run.id).put("total", run.questions.size).put("duration_sec", run.durationSec)
            .put("started_at", fmt(run.startedAt)).put("questions", jarr(run.questions.map {
                JSONObject().put("id", it.id).put("subject", it.subject).put("type", it.type).put("q", it.q)
                    .put("options", jarr(it.options)).put("difficulty", it.difficulty)
            }))
    }

    private fun norm(s: String) = s.trim().lowercase().replace(Regex("[\\s。.！!？?，,]"), "")
    private fun isRight(q: Question, a: String): Boolean =
        if (q.type == "choice") a.trim().equals(q.answer, true) || q.options.getOrNull(q.answer[0] - 'A')?.let { norm(it) == norm(a) } == true
        else a.isNotBlank() && q.answer.split('|').any { norm(it) == norm(a) }

    fun quizSubmit(b: JSONObject): JSONObject {
        val run = quizzes.firstOrNull { it.id == b.getInt("session_id") } ?: throw ApiError(40400, "答题单不存在 / quiz session not found")
        if (run.status != "active") throw ApiError(40020, "答题单已提交 / quiz already submitted")
        val given = b.optJSONArray("answers") ?: JSONArray()
        val byId = (0 until given.length()).map { given.getJSONObject(it) }.associate { it.getInt("question_id") to it.optString("answer", "") }
        val per = JSONObject()
        val answers = run.questions.map { q ->
            val a = byId[q.id] ?: ""; val ok = isRight(q, a)
            val s = per.optJSONObject(q.subject) ?: JSONObject().put("total", 0).put("correct", 0).also { per.put(q.subject, it) }
            s.put("total", s.getInt("total") + 1).put("correct", s.getInt("correct") + if (ok) 1 else 0)
            if (!ok) addWrong("question", q.id, "quiz")
            JSONObject().put("question_id", q.id).put("user_answer", a).put("correct", ok).put("answer", shown(q))
                .put("explain", q.explain).put("q", q.q).put("options", jarr(q.options))
        }
        run.status = "finished"; run.finishedAt = clock(); run.durationMs = b.optLong("duration_ms")
        run.correct = answers.count { it.getBoolean("correct") }
        run.score = StubScoring.round1(100.0 * run.correct / maxOf(1, run.questions.size))
        activeDays += day()
        return JSONObject().put("session_id", run.id).put("total", run.questions.size).put("correct", run.correct)
            .put("score", run.score).put("duration_ms", run.durationMs).put("per_subject", per).put("answers", jarr(answers))
    }

    // ── learning gate ──
    fun heartbeat(ms: Long): JSONObject {
        learnedMs[day()] = (learnedMs[day()] ?: 0L) + ms; gateClockMs += ms
        return JSONObject()
    }

    fun gate(): JSONObject {
        val locked = lockedUntil > clock()
        if (!locked && lockedUntil != 0L) { lockedUntil = 0L; pendingGate = null }   // a lock that ran out brings a new question
        val required = cfg("gate_enabled") == 1 && gateClockMs >= cfg("gate_minutes") * 60_000L &&
            (gatesPassed[day()] ?: 0) < cfg("gate_daily_limit")
        if (required && pendingGate == null) {
            val bank = gateBank.filter { it.difficulty == cfg("gate_difficulty") }.ifEmpty { gateBank }
            pendingGate = PendingGate(UUID.randomUUID().toString().replace("-", ""), bank[gateLog.size % bank.size])
        }
        val g = pendingGate?.takeIf { required }
        return JSONObject().put("learned_ms", gateClockMs).put("gate_count", gatesPassed[day()] ?: 0).put("gate_required", required)
            .put("gate", g?.let {
                JSONObject().put("gate_token", it.token).put("subject", it.question.subject).put("difficulty", it.question.difficulty)
                    .put("question", it.question.q).put("options", jarr(it.question.options))
                    .put("timeout_sec", cfg("gate_timeout_sec")).put("max_attempts", cfg("gate_max_attempts"))
            } ?: JSONObject.NULL)
            .put("locked_until", if (locked) fmt(lockedUntil) else "")
    }

    fun gateSubmit(b: JSONObject): JSONObject {
        val g = pendingGate?.takeIf { it.token == b.getString("gate_token") } ?: throw ApiError(40030, "闸门题已失效 / gate expired")
        val out = JSONObject().put("passed", false)
        if (lockedUntil > clock()) return out.put("remaining_attempts", 0).put("locked_until", fmt(lockedUntil))
        val a = b.optString("answer", "")
        g.attempts++
        val right = norm(a) == norm(g.question.answer) ||
            (a.trim().length == 1 && g.question.options.getOrNull(a.trim().uppercase()[0] - 'A') == g.question.answer)
        fun log(passed: Boolean) = gateLog.add(JSONObject().put("id", nextId()).put("subject", g.question.subject)
            .put("question", g.question.q).put("passed", passed).put("attempts", g.attempts).put("created_at", fmt(clock())))
        if (right) {
            log(true); pendingGate = null; gateClockMs = 0L; gatesPassed[day()] = (gatesPassed[day()] ?: 0) + 1
            return out.put("passed", true).put("remaining_attempts", cfg("gate_max_attempts") - g.attempts).put("locked_until", "")
        }
        val left = cfg("gate_max_attempts") - g.attempts
        if (left > 0) return out.put("remaining_attempts", left).put("locked_until", "")
        log(false); lockedUntil = clock() + cfg("gate_lock_sec") * 1000L
        return out.put("remaining_attempts", 0).put("locked_until", fmt(lockedUntil))
    }

    // ── stats and history ──
    fun overview(days: Int): JSONObject {
        val list = today()
        val done = quizzes.filter { it.status == "finished" }
        val week = done.filter { day(it.finishedAt) >= dayMinus(6) }
        return JSONObject()
            .put("cards", JSONObject().put("total_entries", entries.size).put("mastered", mastered())
                .put("today_done", list.count { it.status == 1 }).put("today_total", list.size).put("streak", streak())
                .put("learned_ms_today", learnedMs[day()] ?: 0L).put("gate_count_today", gatesPassed[day()] ?: 0))
            .put("trend", jarr((days.coerceAtLeast(1) - 1 downTo 0).map { n ->
                val d = dayMinus(n.toLong()); val t = tasks[d].orEmpty()
                JSONObject().put("day", d).put("done", t.count { it.status == 1 }).put("total", t.size)
            }))
            .put("quiz", JSONObject().put("last_score", done.lastOrNull()?.score ?: JSONObject.NULL)
                .put("last_at", done.lastOrNull()?.let { fmt(it.finishedAt) } ?: JSONObject.NULL)
                .put("avg_7d", if (week.isEmpty()) JSONObject.NULL else StubScoring.round1(week.map { it.score }.average())))
    }

    fun courseStats() = JSONObject().put("list", jarr(courses.map { c ->
        val mine = entries.filter { it.courseId == c.id }; val m = mine.count { it.stage >= MASTER_STAGE }
        JSONObject().put("id", c.id).put("name", c.name).put("total", mine.size).put("mastered", m)
            .put("percent", StubScoring.round1(100.0 * m / maxOf(1, mine.size)))
    }))

    fun tasksHistory(days: Int): JSONObject = JSONObject().put("list", jarr(tasks.keys.filter { it >= dayMinus(days - 1L) }
        .sortedDescending().map { d ->
            val t = tasks.getValue(d)
            JSONObject().put("day", d).put("total", t.size).put("done", t.count { it.status == 1 }).put("tasks", jarr(t.map {
                val e = entry(it.entryId)
                JSONObject().put("task_type", it.taskType).put("status", it.status).put("practice", it.practice)
                    .put("entry_id", e.id).put("title", e.title).put("course_name", course(e).name)
            }))
        }))

    fun quizHistory(): JSONObject {
        val list = quizzes.filter { it.status == "finished" }.reversed().map {
            JSONObject().put("session_id", it.id).put("total", it.questions.size).put("correct", it.correct).put("score", it.score)
                .put("duration_ms", it.durationMs).put("status", it.status).put("started_at", fmt(it.startedAt)).put("finished_at", fmt(it.finishedAt))
        }
        return JSONObject().put("list", jarr(list)).put("pagination", page(1, 1, list.size))
    }

    fun gateHistory() = JSONObject().put("list", jarr(gateLog.reversed())).put("pagination", page(1, 1, gateLog.size))

    // ── reminders ──
    fun reminder(): JSONObject {
        val enabled = cfg("reminder_enabled") == 1
        return JSONObject().put("enabled", enabled).put("quiet_start", settings.optString("quiet_start"))
            .put("quiet_end", settings.optString("quiet_end")).put("push_available", false)
            .put("slots", jarr(reminderSlots.map { JSONObject().put("id", it.id).put("hour", it.hour).put("minute", it.minute).put("enabled", it.enabled) }))
            .put("next_trigger_at", if (enabled) nextTrigger() else "")
    }

    fun saveReminder(b: JSONObject): JSONObject {
        val s = b.optJSONArray("slots") ?: JSONArray()
        reminderSlots = (0 until s.length()).map { s.getJSONObject(it) }.map {
            Slot(it.optInt("id").takeIf { id -> id > 0 } ?: nextId(), it.getInt("hour"), it.getInt("minute"), it.optBoolean("enabled", true))
        }.toMutableList()
        settings.put("reminder_enabled", if (b.optBoolean("enabled")) 1 else 0)
            .put("quiet_start", b.optString("quiet_start", settings.optString("quiet_start")))
            .put("quiet_end", b.optString("quiet_end", settings.optString("quiet_end")))
        return reminder()
    }

    /** The first enabled slot after now that is not inside the quiet hours, within a week. */
    private fun nextTrigger(): String {
        val now = local(clock())
        fun mins(s: String) = LocalTime.parse(s).let { it.hour * 60 + it.minute }
        val qs = mins(settings.optString("quiet_start")); val qe = mins(settings.optString("quiet_end"))
        fun quiet(m: Int) = if (qs <= qe) m in qs until qe else m >= qs || m < qe
        return (0L..7L).flatMap { n ->
            reminderSlots.filter { it.enabled && !quiet(it.hour * 60 + it.minute) }
                .map { now.toLocalDate().plusDays(n).atTime(it.hour, it.minute) }
        }.filter { it.isAfter(now) }.minOrNull()?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) ?: ""
    }

    // ── recordings and updates ──
    fun upload(entryId: Int, durationMs: Long, bytes: ByteArray, base: String): JSONObject {
        entry(entryId)
        val r = Recording(nextId(), entryId, bytes, durationMs).also { recordings[it.id] = it }
        return JSONObject().put("id", r.id).put("url", "$base/recordings/${r.id}").put("size", bytes.size.toLong()).put("duration_ms", durationMs)
    }

    fun update(versionCode: Int) = JSONObject().put("latest", latestVersion).put("version_code", latestCode).put("force", forceUpdate)
        .put("has_update", latestCode > versionCode).put("file_type", "apk")
        .put("url", "https://downloads.example.com/app/app-release-$latestVersion.apk").put("size", 18_874_368L).put("notes", updateNotes)

    companion object {
        const val MASTER_STAGE = 4
        val INTERVALS = longArrayOf(1, 1, 2, 4, 7, 15, 30)
    }
}
