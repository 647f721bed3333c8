/*
 * Turns a per-item content-type function into a lookup by index over the app list.
 */
package com.welnolor.aikeypro

@Suppress("unused")
internal class AppItemContentTypeLookup(
    private val contentType: Function1<Any, Any?>,
    private val items: List<AppEntry>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
