/*
 * Renders one row of the app picker from an index into the app list. The caller passes in the
 * store, the press flag, a version counter and the picker state, and the row's click handler
 * updates all three of the last.
 */
package com.welnolor.aikeypro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.yukonga.miuix.kmp.basic.BasicComponent

@Suppress("unused")
internal class AppItemContent(
    private val items: List<AppEntry>,
    private val store: ConfigStore,
    private val pickerLong: Boolean,
    private val version: MutableIntState,
    private val pickerTarget: MutableState<Boolean?>
) {
    // Picking an app stores it for the chosen press, bumps the version and closes the picker.
    @Composable
    fun invoke(item: LazyItemScope, index: Int) {
        // Indexes the list directly, so index must be within the bounds of items.
        val app = items[index]
        BasicComponent(title = app.label, summary = app.pkg, onClick = {
            store.setApp(pickerLong, app.pkg)
            version.intValue++
            pickerTarget.value = null
        })
    }
}
