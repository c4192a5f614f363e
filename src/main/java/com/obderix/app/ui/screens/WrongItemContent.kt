/*
 * Draws one row of a lazy list, checking its box when the item's id is in the shared selected
 * list.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.obderix.app.data.WrongItem

class WrongItemContent(
    private val items: List<WrongItem>,
    private val selected: SnapshotStateList<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val checked = selected.contains(item.id)
        // Keyed on item, so the toggle is rebuilt only when the row's item changes, not on every
        // recomposition.
        val toggle: () -> Unit = remember(item) { WrongItemToggle(selected, item) }
        WrongRow(item, checked, toggle)
    }
}
