package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.sp

import kotlin.jvm.functions.Function3

/**
 * Button label text that follows showTranslation. Reading the state inside invoke means a toggle
 * recomposes only this label.
 */
internal class TranslationHintLabel(
    private val showTranslation: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        @Suppress("NAME_SHADOWING") val `$composer` = composer
        // Skip recomposition when nothing changed and the composer allows skipping
        if (changed and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(
                1028545563,
                changed,
                -1,
                "com.obderix.app.ui.screens.TextAnswerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextAnswerScreen.kt:136)"
            )
            Text(
                text = if (showTranslation.value) "收起中文提示" else "中文提示",
                fontSize = 12.sp,
                composer = `$composer`,
            )
            // Closes the trace section opened above. Both ends test the same flag, so they stay
            // paired.
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // Keeps the Text emitted last time unchanged when this pass is skipped.
            `$composer`.skipToGroupEnd()
        }
    }
}
