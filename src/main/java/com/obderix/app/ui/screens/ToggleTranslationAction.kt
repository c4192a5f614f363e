/*
 * Click handler that flips the translation-hint flag, so two calls restore the original value.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleTranslationAction(private val showTranslation: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showTranslation.value = !showTranslation.value
    }
}
