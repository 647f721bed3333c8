/*
 * Stores per-press settings in a private SharedPreferences file: the target app package, and the
 * custom action type and data. Each key comes from a Prefs helper that takes the long-press flag.
 */
package com.welnolor.aikeypro

import android.content.Context

class ConfigStore(context: Context) {
    private val prefs = context.getSharedPreferences("aikeypro", Context.MODE_PRIVATE)

    fun app(longPress: Boolean): String? = prefs.getString(Prefs.appKey(longPress), null)
    fun setApp(longPress: Boolean, pkg: String) {
        prefs.edit().putString(Prefs.appKey(longPress), pkg).apply()
    }

    /**
     * Falls back to "url" both when the key is absent and when a null string is stored.
     */
    fun type(longPress: Boolean): String = prefs.getString(Prefs.typeKey(longPress), "url") ?: "url"
    fun setType(longPress: Boolean, type: String) {
        prefs.edit().putString(Prefs.typeKey(longPress), type).apply()
    }

    fun data(longPress: Boolean): String = prefs.getString(Prefs.dataKey(longPress), "") ?: ""
    fun setData(longPress: Boolean, data: String) {
        prefs.edit().putString(Prefs.dataKey(longPress), data).apply()
    }
}
