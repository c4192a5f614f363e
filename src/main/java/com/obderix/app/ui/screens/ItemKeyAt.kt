/*
 * Adapts a per-item key function into a lookup by index over the list.
 */
package com.obderix.app.ui.screens

import com.obderix.app.data.WrongItem

// 按下标取条目的 key。
internal class ItemKeyAt(
    private val key: (WrongItem) -> Any,
    private val items: List<WrongItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
