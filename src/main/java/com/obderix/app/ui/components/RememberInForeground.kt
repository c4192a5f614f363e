/*
 * Turns lifecycle events of the current LifecycleOwner into a Compose Boolean that recomposes its
 * readers when it flips.
 */
package com.obderix.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/** True while the lifecycle owner is at least STARTED, i.e. the app is in the foreground. */
@Composable
fun rememberInForeground(): Boolean {
    val owner = LocalLifecycleOwner.current
    // Seeded from the current state so the first frame is right before any event arrives. It is
    // keyed by owner, like the effect, so a new owner starts fresh.
    var active by remember(owner) { mutableStateOf(owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    DisposableEffect(owner) {
        // Only ON_START and ON_STOP change the flag, so a paused owner that is still started
        // counts as foreground.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) active = true
            if (event == Lifecycle.Event.ON_STOP) active = false
        }
        owner.lifecycle.addObserver(observer)
        ForegroundObserverDisposable(owner, observer)
    }
    return active
}
