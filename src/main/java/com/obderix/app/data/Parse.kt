/*
 * Turns server JSON responses into the app's model objects, with one function per response shape,
 * inside an object that keeps no state between calls. Every read goes through the private wrappers
 * at the bottom, and each one names its own fallback. Nested sections are fetched with obj and
 * read inside ?.let, so a missing section falls back through the elvis value. Bigger parsers build
 * on smaller ones: today uses todayStats and task, task uses entry, and me uses student and
 * settings.
 */
package com.obderix.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * JSONObject → 领域对象的显式映射。
 * 字段缺失按默认值兜底，缺字段只少特性、不崩溃。
 */
object Parse {

    /**
     * The family id and name each look up the nested "family" object on their own. If that object
     * is absent, the student gets family id 0 and family name "". The arguments are positional, so
     * their order must match Student's constructor.
     */
    fun student(o: JSONObject) = Student(num(o, "id"), str(o, "name"), num(o, "grade"),
        str(o, "avatar"),
        obj(o, "family")?.let { num(it, "id") } ?: 0,
        obj(o, "family")?.let { str(it, "name") } ?: "",
    )

    /**
     * A null object returns AppSettings() with its constructor defaults. Otherwise every missing
     * key falls back to the default written beside it here. Booleans arrive as integers and only
     * exactly 1 counts as true: reminder_enabled is true when missing (default 1), while
     * spell_strict is false when missing (default 0). Decimal fields are read as Double and
     * narrowed with toFloat, so tts_speed 1.25 becomes 1.25f.
     */
    fun settings(o: JSONObject?): AppSettings {
        o ?: return AppSettings()
        return AppSettings(
            reminderEnabled = num(o, "reminder_enabled", 1) == 1,
            quietStart = str(o, "quiet_start", "22:30"),
            quietEnd = str(o, "quiet_end", "07:00"),
            dayStartHour = num(o, "day_start_hour", 4),
            orderMode = str(o, "order_mode", "review_first"),
            englishAccent = str(o, "english_accent", "en-US"),
            ttsSpeed = dbl(o, "tts_speed", 1.0).toFloat(),
            dictationPlays = num(o, "dictation_plays", 2),
            dictationGapMs = num(o, "dictation_gap_ms", 1500),
            writeThresholdHigh = dbl(o, "write_threshold_high", 95.0).toFloat(),
            writeThresholdLow = dbl(o, "write_threshold_low", 80.0).toFloat(),
            spellStrict = num(o, "spell_strict", 0) == 1,
            gateEnabled = num(o, "gate_enabled", 1) == 1,
            gateMinutes = num(o, "gate_minutes", 40),
            gateDailyLimit = num(o, "gate_daily_limit", 8),
            gateDifficulty = num(o, "gate_difficulty", 2),
            gateTimeoutSec = num(o, "gate_timeout_sec", 60),
            gateMaxAttempts = num(o, "gate_max_attempts", 3),
            gateLockSec = num(o, "gate_lock_sec", 60),
            quizEnabled = num(o, "quiz_enabled", 1) == 1,
            quizTime = str(o, "quiz_time", "19:30"),
        )
    }

    /**
     * A null object gives a placeholder entry with id 0, kind "text" and every other text empty.
     * All fields after id are Strings passed by position, so swapping two arguments would still
     * compile but fill the wrong fields.
     */
    fun entry(o: JSONObject?): Entry {
        o ?: return Entry(0, "", "", "text", "", "", "", "", "")
        return Entry(num(o, "id"), str(o, "title"), str(o, "content"), str(o, "kind", "text"),
            str(o, "phonetic"), str(o, "meaning"), str(o, "translation"), str(o, "example"),
            str(o, "audio_url"))
    }

    /**
     * The course fills each field from its own fallback, with type "text" and lang "zh". Without a
     * progress object, stage is 0, dueAt is "" and lastResult is 0. The entry goes through
     * entry(), which also copes with a missing "entry".
     */
    fun task(o: JSONObject): TaskItem {
        val course = obj(o, "course")
        val practice = str(o, "practice", "recite")
        val progress = obj(o, "progress")
        return TaskItem(
            id = num(o, "id"), taskType = num(o, "task_type"), practice = practice,
            status = num(o, "status"), sort = num(o, "sort"),
            course = Course(
                id = course?.let { num(it, "id") } ?: 0,
                name = course?.let { str(it, "name") } ?: "",
                type = course?.let { str(it, "type") } ?: "text",
                lang = course?.let { str(it, "lang") } ?: "zh",
            ),
            entry = entry(obj(o, "entry")),
            stage = progress?.let { num(it, "stage") } ?: 0,
            dueAt = progress?.let { str(it, "due_at") } ?: "",
            lastResult = progress?.let { num(it, "last_result") } ?: 0,
        )
    }

    /**
     * A null stats object returns TodayStats() with its own defaults. The JSON key "new" maps to
     * newCount, and learned_ms is read as a Long.
     */
    fun todayStats(o: JSONObject?): TodayStats {
        o ?: return TodayStats()
        return TodayStats(
            total = num(o, "total"), done = num(o, "done"),
            remaining = num(o, "remaining"), newCount = num(o, "new"),
            review = num(o, "review"), streak = num(o, "streak"),
            learnedMs = longNum(o, "learned_ms"), gateCount = num(o, "gate_count"),
        )
    }

    /**
     * Tasks keep the order of the JSON array, and each one is parsed by task().
     */
    fun today(o: JSONObject): TodayData = TodayData(
        day = str(o, "day"),
        stats = todayStats(obj(o, "stats")),
        tasks = objects(arr(o, "tasks")).map { task(it) },
    )

    /**
     * A missing student object is replaced by an empty JSONObject, so student() still runs and
     * returns all of its fallbacks. The stats read here come from the "stats" section and use the
     * today_ key prefix.
     */
    fun me(o: JSONObject): MeData {
        val s = obj(o, "stats")
        return MeData(
            student = student(obj(o, "student") ?: JSONObject()),
            settings = settings(obj(o, "settings")),
            todayDone = s?.let { num(it, "today_done") } ?: 0,
            todayTotal = s?.let { num(it, "today_total") } ?: 0,
            mastered = s?.let { num(it, "mastered") } ?: 0,
            streak = s?.let { num(it, "streak") } ?: 0,
        )
    }

    /**
     * enabled treats a missing key as 1, which means on, while due and doneToday are read with
     * flag. session stays null when the response has no session object.
     */
    fun quizInfo(o: JSONObject): QuizInfo {
        val s = obj(o, "session")
        return QuizInfo(
            enabled = num(o, "enabled", 1) == 1,
            due = flag(o, "due"), doneToday = flag(o, "done_today"),
            perSubject = num(o, "per_subject"), durationMin = num(o, "duration_min"),
            quizTime = str(o, "quiz_time", "19:30"),
            session = s?.let {
                QuizSessionInfo(num(it, "id"), str(it, "status"), str(it, "started_at"),
                    num(it, "remaining_sec"))
            },
        )
    }

    /**
     * A question without a type defaults to "choice", and its options come from the "options"
     * array as strings.
     */
    fun quizSession(o: JSONObject): QuizSession = QuizSession(
        sessionId = num(o, "session_id"), total = num(o, "total"),
        durationSec = num(o, "duration_sec"), startedAt = str(o, "started_at"),
        questions = objects(arr(o, "questions")).map {
            QuizQuestion(num(it, "id"), str(it, "subject"), str(it, "type", "choice"),
                str(it, "q"), strings(arr(it, "options")), num(it, "difficulty"))
        },
    )

    /**
     * per_subject is an object keyed by subject name and is walked with keys(). A value that obj
     * cannot read as an object is skipped. For example, {"math":{"total":5,"correct":4}} puts
     * SubjectScore(5, 4) under "math".
     */
    fun quizResult(o: JSONObject): QuizResult {
        val ps = mutableMapOf<String, SubjectScore>()
        obj(o, "per_subject")?.let { subjects ->
            val keys = subjects.keys()
            while (keys.hasNext()) {
                val s = keys.next()
                obj(subjects, s)?.let { v -> ps[s] = SubjectScore(num(v, "total"), num(v, "correct")) }
            }
        }
        return QuizResult(
            sessionId = num(o, "session_id"), total = num(o, "total"),
            correct = num(o, "correct"), score = dbl(o, "score"),
            durationMs = longNum(o, "duration_ms"), perSubject = ps,
            answers = objects(arr(o, "answers")).map {
                QuizAnswerResult(num(it, "question_id"), str(it, "user_answer"),
                    flag(it, "correct"), str(it, "answer"), str(it, "explain"),
                    str(it, "q"), strings(arr(it, "options")))
            },
        )
    }

    /**
     * The key "correct" is read twice: as a count through num and as wordCorrect through flag.
     * Each sentence token becomes a Pair of its text and its integer type. result defaults to 1
     * when missing.
     */
    fun score(o: JSONObject): ScoreResult = ScoreResult(
        accuracy = dbl(o, "accuracy"), result = num(o, "result", 1),
        correct = num(o, "correct"), missing = num(o, "missing"),
        wrong = num(o, "wrong"), extra = num(o, "extra"),
        sentences = objects(arr(o, "sentences")).map { s ->
            ScoreSentence(str(s, "ref"), str(s, "input"), dbl(s, "accuracy"),
                objects(arr(s, "tokens")).map { str(it, "text") to num(it, "type") })
        },
        scoreToken = str(o, "score_token"),
        expiresIn = longNum(o, "expires_in"),
        wordCorrect = flag(o, "correct"), distance = num(o, "distance"),
    )

    /**
     * The quiz fields are nullable, and isNull is true for both a missing key and a JSON null. So
     * {"last_score":null} gives null, while {"last_score":0} gives 0.0. Without that check, "no
     * score yet" and "a score of zero" would look the same. The cards use 0 for every field when
     * "cards" is absent.
     */
    fun overview(o: JSONObject): OverviewData {
        val c = obj(o, "cards")
        val q = obj(o, "quiz")
        return OverviewData(
            cards = StatCards(
                totalEntries = c?.let { num(it, "total_entries") } ?: 0,
                mastered = c?.let { num(it, "mastered") } ?: 0,
                todayDone = c?.let { num(it, "today_done") } ?: 0,
                todayTotal = c?.let { num(it, "today_total") } ?: 0,
                streak = c?.let { num(it, "streak") } ?: 0,
                learnedMsToday = c?.let { longNum(it, "learned_ms_today") } ?: 0L,
                gateCountToday = c?.let { num(it, "gate_count_today") } ?: 0,
            ),
            trend = objects(arr(o, "trend")).map {
                TrendPoint(str(it, "day"), num(it, "done"), num(it, "total"))
            },
            quiz = QuizCards(
                lastScore = if (q != null && !q.isNull("last_score")) dbl(q, "last_score") else null,
                lastAt = if (q != null && !q.isNull("last_at")) str(q, "last_at") else null,
                avg7d = if (q != null && !q.isNull("avg_7d")) dbl(q, "avg_7d") else null,
            ),
        )
    }

    /**
     * Each wrong item is flattened from its optional "entry" and "question" objects, and any
     * absent part becomes "". mastered is true only when its value is exactly 1.
     */
    fun wrongPage(o: JSONObject): WrongPage {
        val p = obj(o, "pagination")
        return WrongPage(
            list = objects(arr(o, "list")).map { w ->
                val e = obj(w, "entry")
                val q = obj(w, "question")
                WrongItem(num(w, "id"), str(w, "biz_type"), num(w, "biz_id"), str(w, "source"),
                    num(w, "wrong_count"), str(w, "last_wrong_at"), num(w, "mastered") == 1,
                    e?.let { str(it, "title") } ?: "", e?.let { str(it, "kind") } ?: "",
                    e?.let { str(it, "phonetic") } ?: "", e?.let { str(it, "meaning") } ?: "",
                    q?.let { str(it, "q") } ?: "", q?.let { str(it, "answer") } ?: "")
            },
            page = p?.let { num(it, "page") } ?: 1,
            totalPages = p?.let { num(it, "total_pages") } ?: 1,
            total = p?.let { num(it, "total") } ?: 0,
        )
    }

    /**
     * Reminder slots keep the array order. The quiet-hour defaults match the ones used in
     * settings().
     */
    fun reminder(o: JSONObject): ReminderData = ReminderData(
        enabled = flag(o, "enabled"), quietStart = str(o, "quiet_start", "22:30"),
        quietEnd = str(o, "quiet_end", "07:00"),
        slots = objects(arr(o, "slots")).map {
            ReminderSlot(num(it, "id"), num(it, "hour"), num(it, "minute"), flag(it, "enabled"))
        },
        nextTriggerAt = str(o, "next_trigger_at"),
        pushAvailable = flag(o, "push_available"),
    )

    /**
     * gate stays null when there is no "gate" object. In a question, timeout_sec defaults to 60
     * and max_attempts to 3. locked_until is mapped to null when it is missing or blank, so
     * callers only need to test for null.
     */
    fun gate(o: JSONObject): GateData {
        val g = obj(o, "gate")
        return GateData(
            learnedMs = longNum(o, "learned_ms"), gateCount = num(o, "gate_count"),
            gateRequired = flag(o, "gate_required"),
            gate = g?.let {
                GateQuestion(str(it, "gate_token"), str(it, "subject"), num(it, "difficulty"),
                    str(it, "question"), strings(arr(it, "options")),
                    timeoutSec = num(it, "timeout_sec", 60),
                    maxAttempts = num(it, "max_attempts", 3))
            },
            lockedUntil = str(o, "locked_until").ifBlank { null },
        )
    }

    /**
     * As in gate(), a blank or missing locked_until becomes null.
     */
    fun gateResult(o: JSONObject): GateResult = GateResult(
        passed = flag(o, "passed"),
        remainingAttempts = num(o, "remaining_attempts"),
        lockedUntil = str(o, "locked_until").ifBlank { null },
    )

    /**
     * Only the "list" array is read here, with no pagination. Each day carries its own task array,
     * mapped in order.
     */
    fun historyDays(o: JSONObject): List<HistoryDay> = objects(arr(o, "list")).map { d ->
        HistoryDay(str(d, "day"), num(d, "total"), num(d, "done"),
            objects(arr(d, "tasks")).map { t ->
                HistoryTask(num(t, "task_type"), num(t, "status"), str(t, "practice"),
                    num(t, "entry_id"), str(t, "title"), str(t, "course_name"))
            })
    }

    /**
     * Each history row is mapped by position. score is a Double and duration_ms is a Long.
     */
    fun quizHistory(o: JSONObject): QuizHistoryPage {
        val p = obj(o, "pagination")
        return QuizHistoryPage(
            list = objects(arr(o, "list")).map {
                QuizHistoryItem(num(it, "session_id"), num(it, "total"), num(it, "correct"),
                    dbl(it, "score"), longNum(it, "duration_ms"), str(it, "status"),
                    str(it, "started_at"), str(it, "finished_at"))
            },
            page = p?.let { num(it, "page") } ?: 1,
            totalPages = p?.let { num(it, "total_pages") } ?: 1,
            total = p?.let { num(it, "total") } ?: 0,
        )
    }

    /**
     * Each row reads passed through flag. Paging follows the same fallbacks as wrongPage.
     */
    fun gateHistory(o: JSONObject): GateHistoryPage {
        val p = obj(o, "pagination")
        return GateHistoryPage(
            list = objects(arr(o, "list")).map {
                GateHistoryItem(num(it, "id"), str(it, "subject"), str(it, "question"),
                    flag(it, "passed"), num(it, "attempts"), str(it, "created_at"))
            },
            page = p?.let { num(it, "page") } ?: 1,
            totalPages = p?.let { num(it, "total_pages") } ?: 1,
            total = p?.let { num(it, "total") } ?: 0,
        )
    }

    // Models.kt writes these helpers as extensions; Parse calls them with the object first.
    private fun str(o: JSONObject, key: String, def: String = "") = o.str(key, def)
    private fun num(o: JSONObject, key: String, def: Int = 0) = o.num(key, def)
    /**
     * Unlike num, str and dbl, this wrapper passes no fallback of its own, so a missing key falls
     * back to whatever the extension uses.
     */
    private fun longNum(o: JSONObject, key: String) = o.longNum(key)
    private fun dbl(o: JSONObject, key: String, def: Double = 0.0) = o.dbl(key, def)
    /**
     * flag has no default parameter, so absent keys resolve to the extension's own fallback.
     */
    private fun flag(o: JSONObject, key: String) = o.flag(key)
    /**
     * obj returns a nullable result, and every nested section above depends on that through ?.let
     * and the elvis operator.
     */
    private fun obj(o: JSONObject, key: String) = o.obj(key)
    private fun arr(o: JSONObject, key: String) = o.arr(key)
    /**
     * objects and strings turn a JSONArray into lists that the parsers then map in array order.
     */
    private fun objects(a: JSONArray) = a.objects()
    private fun strings(a: JSONArray) = a.strings()
}
