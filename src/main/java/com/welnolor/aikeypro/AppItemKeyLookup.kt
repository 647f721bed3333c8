/*
 * Turns a per-item key function into a lookup by index over the app list.
 */
package com.welnolor.aikeypro

@Suppress("unused")
internal class AppItemKeyLookup(
    private val key: Function1<Any, Any?>,
    private val items: List<AppEntry>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
