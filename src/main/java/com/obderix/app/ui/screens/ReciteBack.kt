/*
 * Wraps AppViewModel.back as a no-argument callback object.
 */
package com.obderix.app.ui.screens

import com.obderix.app.ui.AppViewModel

/** 返回按钮回调。 */
internal class ReciteBack(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() = vm.back()
}
