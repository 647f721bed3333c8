/*
 * Pairs an app's package name with its shown label for the picker.
 */
package com.welnolor.aikeypro

internal data class AppEntry(val pkg: String, val label: String)
