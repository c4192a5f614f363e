package com.obderix.app.data

/** 概览页数据。 */
data class OverviewData(
    val cards: StatCards,
    val trend: List<TrendPoint>,
    val quiz: QuizCards,
)
