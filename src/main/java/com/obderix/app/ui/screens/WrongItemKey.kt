package com.obderix.app.ui.screens

import com.obderix.app.data.WrongItem

// 把错题条目映射为 LazyColumn 的稳定 key。
internal class WrongItemKey : (WrongItem) -> Any {
    /**
     * Item ids serve as keys, so they must be unique per list.
     */
    override fun invoke(item: WrongItem): Any = item.id
}
