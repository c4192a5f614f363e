/*
 * Holds one page of history items with the page index, the page count and the overall item total.
 */
package com.obderix.app.data

data class QuizHistoryPage(val list: List<QuizHistoryItem>, val page: Int, val totalPages: Int, val total: Int)
