/*
 * Lists every navigation destination as a sealed set: fixed pages are singletons, while task, quiz
 * and gate pages carry the data they are opened with.
 */
package com.obderix.app.ui

import com.obderix.app.data.GateData
import com.obderix.app.data.QuizResult
import com.obderix.app.data.TaskItem

sealed interface Screen {
    data object Main : Screen
    data object Bind : Screen
    data object Reminder : Screen
    data object History : Screen
    data object About : Screen
    data class Gate(val data: GateData) : Screen
    data class Word(val task: TaskItem) : Screen
    /**
     * The practice string defaults to "recite", so one task can be opened with different practice
     * values.
     */
    data class Recite(val task: TaskItem, val practice: String = "recite") : Screen
    data class Dictation(val task: TaskItem) : Screen

    // 练字
    data class Write(val task: TaskItem) : Screen
    data object Quiz : Screen
    data class QuizResultScreen(val result: QuizResult) : Screen
    /** 做错的词的汇总/巩固练习 */
    data class WrongPractice(val tasks: List<TaskItem>) : Screen
}
