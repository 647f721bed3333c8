package com.welnolor.aikeypro

// Default key selector for the app list: items carry no explicit key.
@Suppress("unused")
internal class AppItemNullKey : Function1<Any, Nothing?> {
    /**
     * A null key leaves the list to identify items by position.
     */
    override fun invoke(item: Any): Nothing? = null
}
