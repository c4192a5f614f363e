/*
 * Adapts vm.back() into a no-argument function object that can serve as a handler.
 */
package com.obderix.app.ui.screens

import com.obderix.app.ui.AppViewModel

private class WordBackAction(private val vm: AppViewModel): () -> Unit {
    override fun invoke() {
        vm.back()
    }
}
