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
 * Button label text that follows showHint. The state is read here, so a toggle recomposes only
 * this label.
 */
internal class HintLabel(private val showHint: MutableState<Boolean>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        @Suppress("NAME_SHADOWING") val `$composer` = composer
        // Skip recomposition when nothing changed and the composer allows skipping
        if (changed and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) traceEventStart(
                -1583937280,
                changed,
                -1,
                "com.obderix.app.ui.screens.TextAnswerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TextAnswerScreen.kt:141)"
            )
            Text(
                text = if (showHint.value) "收起首字母" else "首字母提示",
                fontSize = 12.sp,
                composer = `$composer`,
            )
            // Ends the trace section begun above. Both ends use the same check, so they stay
            // paired.
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // Leaves the previously emitted Text in place when nothing changed.
            `$composer`.skipToGroupEnd()
        }
    }
}
