/*
 * Flips whether the item's id is in the shared selected-id list by removing it if present and
 * adding it otherwise.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obderix.app.data.WrongItem

// 切换错题条目的勾选状态。
internal class WrongItemToggle(
    private val selected: SnapshotStateList<Int>,
    private val item: WrongItem,
) : () -> Unit {
    override fun invoke() {
        if (selected.contains(item.id)) {
            selected.remove(item.id)
        } else {
            selected.add(item.id)
        }
    }
}
