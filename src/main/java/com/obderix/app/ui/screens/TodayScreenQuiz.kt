/*
 * Shows the quiz card and sends taps to the quiz screen.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obderix.app.data.QuizInfo
import com.obderix.app.ui.AppViewModel

/**
 * quiz.value!! throws if the quiz is null when this composes.
 */
class TodayScreenQuiz(private val quiz: MutableState<QuizInfo?>, private val vm: AppViewModel) { @Composable fun LazyItemScope.Content() { QuizCard(quiz.value!!, TodayScreenQuizAction(vm)) } }
