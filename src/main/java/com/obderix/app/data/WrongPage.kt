/*
 * One page of WrongItem entries plus page number and totals.
 */
package com.obderix.app.data

data class WrongPage(val list: List<WrongItem>, val page: Int, val totalPages: Int, val total: Int)
