package com.obderix.app.data

/** Result of an answer. */
data class AnswerOutcome(val queued: Boolean)
