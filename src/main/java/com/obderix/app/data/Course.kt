/*
 * Plain immutable record pairing an Int course id with its name, type and lang strings.
 */
package com.obderix.app.data

data class Course(val id: Int, val name: String, val type: String, val lang: String)
