package com.obderix.app.data

/** 我的页聚合：数据 + 是否来自缓存的标记。 */
data class MeResult(
    val data: MeData,
    val fromCache: Boolean,
)
