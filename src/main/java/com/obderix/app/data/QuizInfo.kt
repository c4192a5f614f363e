package com.obderix.app.data

// 答题
data class QuizInfo(val enabled: Boolean, val due: Boolean, val doneToday: Boolean, val perSubject: Int, val durationMin: Int, val quizTime: String, val session: QuizSessionInfo?)
