package com.obderix.app.ui.screens

// items 的默认 contentType:恒为 null。
internal class NoContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same default content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
