/*
 * Click handler that navigates to the quiz screen.
 */
package com.obderix.app.ui.screens

import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen

class TodayScreenQuizAction(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() { vm.navigate(Screen.Quiz) }
}
