/*
 * Fills a history lazy list from whichever of three state-backed lists the tab index selects, with
 * one keyed row per entry and then a trailing spacer.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obderix.app.data.GateHistoryItem
import com.obderix.app.data.HistoryDay
import com.obderix.app.data.QuizHistoryItem

/**
 * Holds state holders rather than list snapshots, so each invoke reads the current tab and lists.
 */
internal class HistoryListContent(
    private val tab: MutableIntState,
    private val days: MutableState<List<HistoryDay>>,
    private val quizzes: MutableState<List<QuizHistoryItem>>,
    private val gates: MutableState<List<GateHistoryItem>>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Tab 0 lists days, tab 1 quizzes, any other tab gates.
        val t = tab.intValue
        if (t == 0) {
            for (day in days.value) {
                // Keys in a lazy list must be unique, so two entries with the same day value would
                // clash.
                listScope.item(key = day.day) { HistoryDayRow(day) }
            }
        } else if (t == 1) {
            for (q in quizzes.value) {
                // Session 7 gets the key "q7", and gate 7 below gets "g7".
                listScope.item(key = "q${q.sessionId}") { QuizHistoryRow(q) }
            }
        } else {
            for (g in gates.value) {
                listScope.item(key = "g${g.id}") { GateHistoryRow(g) }
            }
        }
        // Appended on every tab, even when its list is empty, giving 24 dp of space at the bottom.
        listScope.item { Spacer(Modifier.height(24.dp)) }
    }
}
