/*
 * Wraps the view model's back call as a plain no-argument function value.
 */
package com.obderix.app.ui.screens

import com.obderix.app.ui.AppViewModel

/** 返回上一页：vm.back()。 */
internal class QuizBackAction(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() { vm.back() }
}
