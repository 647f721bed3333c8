/*
 * Runs the module once with readable output. Settings are seeded from system properties, both
 * settings dropdowns are printed, then each press is made and its effects listed. Log output goes
 * to stdout. Each press's TRIGGERED entries are cleared after printing, so the next press lists
 * only its own.
 */
package com.welnolor.aikeypro

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.android.server.input.shortcut.singlekeyrule.MiAiKeyRule
import com.miui.server.input.util.ShortCutActionsUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The module's start (README): LSPosed's part under Robolectric. The module's settings are written through
 * ConfigStore from -D properties named as Prefs' keys (short_app, long_type, ...); -Dclick and -DlongPress are
 * the functions the AI key is set to. The defaults show both module actions.
 */
@RunWith(RobolectricTestRunner::class)
class ModuleExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val app = ApplicationProvider.getApplicationContext<Application>()
        val store = ConfigStore(app)
        for (long in listOf(false, true)) {
            // The short press defaults to this app itself. The long press has no default: an unset
            // property gives null and skips setApp, so no app is stored.
            System.getProperty(Prefs.appKey(long), if (long) null else app.packageName)?.let { store.setApp(long, it) }
            store.setType(long, System.getProperty(Prefs.typeKey(long), Prefs.TYPE_URL))
            // Without properties, the short press stores type url with empty data and the long
            // press type url with an address.
            store.setData(long, System.getProperty(Prefs.dataKey(long), if (long) "https://example.com" else ""))
        }
        val hyperOs = HyperOs(app, System.getProperty("click", Actions.EXT_LAUNCH_APP), System.getProperty("longPress", Actions.EXT_CUSTOM))

        val page = hyperOs.openAiKeySettings()
        for ((name, dropdown) in listOf("click" to page.c, "long press" to page.d)) {
            // Pairs each key with the label at the same index, for example none=无 with the stub's
            // first entry.
            println("$name dropdown: " + dropdown.p.indices.joinToString { "${dropdown.p[it]}=${dropdown.o[it]}" })
        }

        for (long in listOf(false, true)) {
            // The broadcast count before the press, so only broadcasts sent by this press are
            // printed.
            val broadcasts = shadowOf(app).broadcastIntents.size
            hyperOs.press(long)
            println(if (long) "long press:" else "click:")
            // nextStartedActivity removes what it returns, so each started activity is printed
            // once.
            shadowOf(app).nextStartedActivity?.let { println("  started activity $it") }
            shadowOf(app).broadcastIntents.drop(broadcasts).forEach { println("  sent broadcast $it") }
            ShortCutActionsUtils.TRIGGERED.forEach { println("  HyperOS ShortCutActionsUtils.triggerFunction$it") }
            MiAiKeyRule.TRIGGERED.forEach { println("  HyperOS MiAiKeyRule.triggerFunction: $it") }
            ShortCutActionsUtils.TRIGGERED.clear()
            MiAiKeyRule.TRIGGERED.clear()
        }
    }
}
