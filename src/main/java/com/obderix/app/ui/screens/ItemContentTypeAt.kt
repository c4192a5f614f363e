/*
 * Adapts a per-item contentType function into a lookup by index over one fixed list.
 */
package com.obderix.app.ui.screens

import com.obderix.app.data.WrongItem

// 按下标取条目的 contentType。
internal class ItemContentTypeAt(
    private val contentType: (WrongItem) -> Any?,
    private val items: List<WrongItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
