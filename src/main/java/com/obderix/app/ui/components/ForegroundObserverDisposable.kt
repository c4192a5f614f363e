/*
 * Detaches a lifecycle observer when a Compose DisposableEffect leaves composition: returned as
 * the effect's result, its dispose removes the observer from the owner's lifecycle.
 */
package com.obderix.app.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ForegroundObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
