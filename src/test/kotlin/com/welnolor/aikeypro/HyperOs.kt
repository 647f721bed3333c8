/*
 * Drives the module the way HyperOS would, with LsposedHost standing between the test and the
 * HyperOS classes. Building HyperOs loads the module and fires system_server start, so the
 * module's hooks are registered on the HyperOS methods before any call is made. Every later call
 * goes through host.invoke, so those hooks see it. press follows the AI key path: the getter's
 * function, then the fallback check's answer if it gives one, then triggerFunction on the rule.
 * openAiKeySettings announces the page's package before building the page.
 */
package com.welnolor.aikeypro

import android.content.Context
import android.os.Bundle
import com.android.server.input.shortcut.singlekeyrule.MiAiKeyRule
import com.miui.miinput.gesture.aikey.GestureShortcutAiKeySettingsActivity
import org.lsposed.host.LsposedHost

/**
 * The HyperOS stand-ins under the stand-in LSPosed host: the module loaded and system_server started; the AI
 * key pressed and its settings page opened through the hooked methods, as HyperOS runs them. Shared by the
 * module's tests and its example.
 */
class HyperOs(context: Context, clickFunction: String, longPressFunction: String) {
    val host = LsposedHost(context).apply { startSystemServer(HyperOs::class.java.classLoader) }
    private val rule = MiAiKeyRule(context)
    private val handle = MiAiKeyRule.HandleMiAiKey(clickFunction, longPressFunction)

    /** The getter, then the fallback check, then triggerFunction with the function that stands. */
    fun press(longPress: Boolean) {
        val trigger = if (longPress) "long_press_mi_ai_key" else "click_mi_ai_key"
        val getter = if (longPress) "getLongPressFunction" else "getClickFunction"
        // The getter runs through the host so a hook can replace the stub's answer. On its own the
        // stub answers "none" for any non-stock function.
        val function = host.invoke(MiAiKeyRule.HandleMiAiKey::class.java.getMethod(getter), handle) as String
        // A null from the fallback check keeps the function. A non-null answer such as "none"
        // replaces it.
        triggerFunction(needFallbackToNone(function, trigger) ?: function, trigger)
    }

    /**
     * The method is static, so invoke gets null as the receiver.
     */
    fun needFallbackToNone(function: String, trigger: String) = host.invoke(
        MiAiKeyRule.HandleMiAiKey.AppStatusCheck::class.java.getMethod("needFallbackToNone", String::class.java, String::class.java),
        null, function, trigger,
    ) as String?

    fun triggerFunction(function: String, trigger: String) {
        host.invoke(MiAiKeyRule::class.java.getMethod("triggerFunction", String::class.java, String::class.java), rule, function, trigger)
    }

    /** The settings page as packageName loads it: the package ready, then the page's onCreatePreferences. */
    fun openAiKeySettings(packageName: String = "com.miui.securitycore") = GestureShortcutAiKeySettingsActivity.a().also {
        // packageReady comes first so any hooks the module adds for that package wrap
        // onCreatePreferences. A package the module ignores leaves the stock dropdowns.
        host.packageReady(packageName, HyperOs::class.java.classLoader)
        // Null bundle and root key: a fresh page with no saved state.
        host.invoke(it.javaClass.getMethod("onCreatePreferences", Bundle::class.java, String::class.java), it, null, null)
    }
}
