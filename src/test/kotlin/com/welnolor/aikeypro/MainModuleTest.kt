/*
 * Robolectric tests of the Xposed module run through HyperOs and LsposedHost. Each test builds a
 * fresh HyperOs, which loads the module and installs its hooks. It then presses the AI key, calls
 * a hooked method directly or opens the settings page. The outcome is read from the stubs'
 * TRIGGERED lists, Robolectric's started activities and broadcasts, and the module's log under the
 * "AIKeyPro" tag. The module's settings are written with a ConfigStore on the same application
 * context that HyperOs hands the host.
 */
package com.welnolor.aikeypro

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import com.android.server.input.shortcut.singlekeyrule.MiAiKeyRule
import com.miui.server.input.util.ShortCutActionsUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lsposed.host.LsposedHost
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainModuleTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store = ConfigStore(app)

    @Before
    fun clearRecords() {
        // The TRIGGERED lists are static in the stubs and outlive a test. Clearing them keeps each
        // test's assertions to its own calls.
        MiAiKeyRule.TRIGGERED.clear()
        ShortCutActionsUtils.TRIGGERED.clear()
    }

    /**
     * The messages logged under the module's tag at one priority, in the order they were logged.
     */
    private fun logged(priority: Int) = ShadowLog.getLogsForTag("AIKeyPro").filter { it.type == priority }.map { it.msg }

    /**
     * Stores a custom action for the short press, presses short with EXT_CUSTOM configured and
     * returns the next recorded activity start, null when none happened. The long press is "none"
     * and plays no part.
     */
    private fun pressCustom(type: String, data: String): Intent? {
        store.setType(false, type)
        store.setData(false, data)
        HyperOs(app, Actions.EXT_CUSTOM, "none").press(false)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun systemServerStartInstallsTheHooksOrLogsWhyNot() {
        // Building HyperOs fires system_server start with the test class loader, where the HyperOS
        // classes resolve. One info line is expected.
        HyperOs(app, "none", "none")
        assertEquals(listOf("system_server hooks installed"), logged(Log.INFO))

        // A class loader with no parent cannot find the HyperOS classes, so installing fails. The
        // failure must show up as one error log line, not as an exception out of the call.
        LsposedHost(app).startSystemServer(object : ClassLoader(null) {})
        assertTrue(logged(Log.ERROR).single().startsWith("install system_server hooks failed"))
    }

    @Test
    fun managedActionsSurviveTheGettersAndTheFallbackCheck() {
        val hyperOs = HyperOs(app, "turn_on_torch", "launch_unknown")
        hyperOs.press(false)
        hyperOs.press(true)
        // The stub getter alone would give "none" for "turn_on_torch", which is not stock. The
        // click entry shows the hooks keep it and pass it to ShortCutActionsUtils with null extras
        // and haptic true. "launch_unknown" still becomes "none", which is passed there too.
        assertEquals(listOf("[turn_on_torch, click_mi_ai_key, null, true]", "[none, long_press_mi_ai_key, null, true]"),
            ShortCutActionsUtils.TRIGGERED)

        // The check keeps a managed function only under an AI key trigger. The same function under
        // "double_click_power_key" falls back to "none", and an unknown function falls back even
        // for the AI key.
        assertNull(hyperOs.needFallbackToNone("turn_on_torch", "long_press_mi_ai_key"))
        assertEquals("none", hyperOs.needFallbackToNone("turn_on_torch", "double_click_power_key"))
        assertEquals("none", hyperOs.needFallbackToNone("launch_unknown", "click_mi_ai_key"))
    }

    @Test
    fun launchAppStartsThePackageStoredForThatPress() {
        // The short press targets this app, which Robolectric resolves to its launcher activity.
        // The long press targets a package that is not installed.
        store.setApp(false, app.packageName)
        store.setApp(true, "org.example.gone")
        val hyperOs = HyperOs(app, Actions.EXT_LAUNCH_APP, Actions.EXT_LAUNCH_APP)
        hyperOs.press(false)
        val started = shadowOf(app).nextStartedActivity
        assertEquals("${app.packageName}/.MainActivity", started.component?.flattenToShortString())
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        hyperOs.press(true)
        assertNull(shadowOf(app).nextStartedActivity)
        // A missing package starts nothing and logs one warning.
        assertEquals(listOf("no launch intent for org.example.gone"), logged(Log.WARN))

        store.setApp(true, "")
        hyperOs.press(true)
        assertNull(shadowOf(app).nextStartedActivity)
        // An empty stored package also starts nothing, but adds no warning, so the count stays at
        // one.
        assertEquals(1, logged(Log.WARN).size)
    }

    @Test
    fun customActionRunsTheStoredUrlActivityBroadcastOrShell() {
        // Each pressCustom overwrites the short-press type and data and pops its started activity,
        // so each check sees only its own press.
        val url = pressCustom(Prefs.TYPE_URL, "https://example.com")!!
        assertEquals(Intent.ACTION_VIEW, url.action)
        assertEquals(Uri.parse("https://example.com"), url.data)

        val activity = pressCustom(Prefs.TYPE_ACTIVITY, "org.example/.Main")!!
        assertEquals("org.example/.Main", activity.component?.flattenToShortString())
        assertTrue(activity.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A broadcast starts no activity, so null. The intent is found among Robolectric's
        // recorded broadcasts instead.
        assertNull(pressCustom(Prefs.TYPE_BROADCAST, "org.example.PING"))
        assertEquals("org.example.PING", shadowOf(app).broadcastIntents.last().action)

        // Only the file's name is kept; the file itself is removed so that only the shell command
        // can make it exist again.
        val marker = File.createTempFile("shell", ".ran").apply { delete() }
        pressCustom(Prefs.TYPE_SHELL, "touch '${marker.path}'")
        // Polls for up to 10 seconds in 20 ms steps, so the check holds whether the command
        // finished during the press or after it.
        val deadline = System.currentTimeMillis() + 10_000
        while (!marker.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // delete() returns true only if the file exists. That proves the command ran, and it
        // cleans up as well.
        assertTrue(marker.delete())
    }

    @Test
    fun customActionWithoutDataABadComponentOrAnUnknownTypeOnlyWarns() {
        assertNull(pressCustom(Prefs.TYPE_URL, ""))
        assertNull(pressCustom(Prefs.TYPE_ACTIVITY, "no-component"))
        assertNull(pressCustom("ftp", "ftp://example.com"))
        // Each bad case starts nothing and adds exactly one warning, in press order.
        assertEquals(
            listOf("custom action has no data", "bad component: no-component", "unknown custom type: ftp"),
            logged(Log.WARN),
        )
    }

    @Test
    fun otherManagedActionsGoBackToHyperOsAndTheRestRunTheOriginal() {
        val hyperOs = HyperOs(app, "screen_shot", "none")
        hyperOs.press(false)
        // "screen_shot" is not stock, so the stub getter alone would return "none". The entry
        // shows the hooks pass it on to ShortCutActionsUtils.
        assertEquals(listOf("[screen_shot, click_mi_ai_key, null, true]"), ShortCutActionsUtils.TRIGGERED)

        // Called directly, skipping the getter and the fallback check. An unknown function, and a
        // managed one under a non-AI-key trigger, both reach the stub's own
        // MiAiKeyRule.triggerFunction, and ShortCutActionsUtils gains nothing.
        hyperOs.triggerFunction("launch_unknown", "click_mi_ai_key")
        hyperOs.triggerFunction("screen_shot", "double_click_power_key")
        assertEquals(listOf("launch_unknown/click_mi_ai_key", "screen_shot/double_click_power_key"), MiAiKeyRule.TRIGGERED)
        assertEquals(1, ShortCutActionsUtils.TRIGGERED.size)
    }

    @Test
    fun settingsPageDropdownsGainTheMissingManagedKeys() {
        val page = HyperOs(app, "none", "none").openAiKeySettings()
        val stockKeys = listOf("none", "launch_voice_assistant", "launch_ai_memory")
        val added = Actions.ALL.keys.filter { it !in stockKeys }
        for (dropdown in listOf(page.c, page.d)) {
            // Both dropdowns keep the three stock keys first, then gain every key of Actions.ALL
            // they lack, in Actions.ALL order. Their labels sit at the same indexes.
            assertEquals(stockKeys + added, dropdown.p.map { it.toString() })
            assertEquals(listOf("无", "小爱同学", "超级小爱记忆") + added.map { Actions.ALL[it] }, dropdown.o.map { it.toString() })
        }

        // The page's hooks depend on the announced package. For another package, the stub's three
        // keys are left as they are.
        assertEquals(3, HyperOs(app, "none", "none").openAiKeySettings("com.android.settings").c.p.size)
    }
}
