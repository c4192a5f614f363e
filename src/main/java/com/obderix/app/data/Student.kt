/*
 * A student's identity, grade, avatar and the family it belongs to.
 */
package com.obderix.app.data

data class Student(
    val id: Int,
    val name: String,
    val grade: Int,
    val avatar: String,
    val familyId: Int,
    val familyName: String
)
