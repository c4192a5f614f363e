/*
 * Chooses the text for the quiz entry button from the quiz info and whether a start is in
 * progress, shown as 16 sp semibold text.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obderix.app.data.QuizInfo

/** 进入答题按钮的文字。 */
@Composable
internal fun RowScope.QuizIntroButtonLabel(info: QuizInfo, starting: Boolean) {
    // Branches are checked in order, so done-today wins over starting, and both win over
    // not-yet-due; with doneToday, starting and due all false, the label shows the opening time.
    Text(when {
        info.doneToday -> "今日已完成"
        starting -> "开始中…"
        !info.due -> "每天 ${info.quizTime} 后开放"
        else -> "开始小测"
    }, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}
