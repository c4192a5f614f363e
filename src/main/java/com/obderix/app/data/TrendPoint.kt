/*
 * One day's done and total counts, held as a single trend data point.
 */
package com.obderix.app.data

data class TrendPoint(val day: String, val done: Int, val total: Int)
