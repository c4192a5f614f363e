/*
 * One page of GateHistoryItem results, carried with its page number, totalPages and total count.
 */
package com.obderix.app.data

data class GateHistoryPage(val list: List<GateHistoryItem>, val page: Int, val totalPages: Int, val total: Int)
