package com.obderix.app.ui.components

/** 科目代码转中文名；未知代码原样显示。 */
fun subjectLabel(subject: String): String = when (subject) {
    "chinese" -> "语文"
    "math" -> "数学"
    "english" -> "英语"
    else -> subject
}
