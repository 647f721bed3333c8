/*
 * Robolectric Compose tests of MainActivity's settings screen, at a fixed phone-sized screen so
 * layout and scrolling behave the same on every run. Each test drives the screen by its visible
 * texts, then reads the saved settings back through ConfigStore, so what the screen shows and what
 * it stores are checked together. Launchable apps come from Robolectric's shadow package manager.
 * Tests that install apps or store settings before the check recreate the activity, so the screen
 * builds again with them in place.
 */
package com.welnolor.aikeypro

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h873dp")
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so every read builds a ConfigStore on the current activity. After recreate,
     * rule.activity is a new instance.
     */
    private val store get() = ConfigStore(rule.activity)

    /**
     * Registers a package and gives each named activity a MAIN/LAUNCHER filter, so queries for
     * launcher activities find it. Two activities in one package make two matches for that
     * package.
     */
    private fun installLauncherApp(pkg: String, label: String, vararg activities: String) {
        val pm = shadowOf(rule.activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            // The label the package manager loads for the app comes from nonLocalizedLabel when it
            // is set.
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        for (name in activities) {
            val activity = ComponentName(pkg, name)
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    @Test
    fun screenOpensWithTitleAndBothPressCards() {
        assertEquals(2, rule.onAllNodesWithText("AI 键增强").fetchSemanticsNodes().size)
        rule.onNodeWithText("短按 AI 键").assertExists()
        rule.onNodeWithText("长按 AI 键").assertExists()
        // Fresh settings give each of the two cards one placeholder of each kind, so each count is
        // two.
        assertEquals(2, rule.onAllNodesWithText("未选择").fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodesWithText("未设置").fetchSemanticsNodes().size)
        rule.onNodeWithText("怎么使用").assertExists()
        rule.onNodeWithContentDescription("头像").assertExists()
        rule.onNodeWithText("SampleDev · v1.0").assertExists()
    }

    @Test
    fun pickingAnAppStoresItForThatPressAndShowsItsLabel() {
        installLauncherApp("org.example.banana", "Banana", "org.example.banana.Main", "org.example.banana.Scanner")
        installLauncherApp("org.example.apple", "apple", "org.example.apple.Main")
        // The activity started before these installs; recreating it builds the screen again with
        // both packages present.
        rule.activityRule.scenario.recreate()

        // Index 1 is the second card's button in tree order. The sheet title checked next shows
        // that it belongs to the long press.
        rule.onAllNodesWithText("启动应用")[1].performClick()
        rule.onNodeWithText("长按 · 启动应用").assertExists()
        // The rows are not there at once, so the test waits for one showing a package name.
        rule.waitUntil { rule.onAllNodesWithText("org.example.banana").fetchSemanticsNodes().isNotEmpty() }
        // Each row's first text is the app label. The expected list puts "apple" before "Banana",
        // so the order ignores case. Banana shows once even though it has two launcher activities.
        val rows = rule.onAllNodes(hasText("org.example", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
        assertEquals(listOf("apple", "Banana"), rows)
        rule.onNodeWithText("Banana").performClick()

        // Choosing an app closes the sheet, and the card shows the label instead of its
        // placeholder.
        rule.onNodeWithText("长按 · 启动应用").assertDoesNotExist()
        rule.onNodeWithText("Banana").assertExists()
        // Only the long press (true) got the app; the short press has none stored.
        assertEquals("org.example.banana", store.app(true))
        assertNull(store.app(false))
    }

    @Test
    fun savingACustomActionStoresTypeAndTrimmedDataForThatPress() {
        rule.onAllNodesWithText("自定义动作")[0].performClick()
        rule.onNodeWithText("短按 · 自定义动作").assertExists()
        rule.onNodeWithText("发送广播").performClick()
        // The surrounding spaces check that saving trims the data.
        rule.onNode(hasSetTextAction()).performTextInput("  com.example.PING  ")
        rule.onNodeWithText("保存").performClick()

        rule.onNodeWithText("发送广播：com.example.PING").assertExists()
        assertEquals("broadcast", store.type(false))
        assertEquals("com.example.PING", store.data(false))
        // The long press keeps its empty default data.
        assertEquals("", store.data(true))
    }

    @Test
    fun cancelDropsTheDraftAndBlankDataShowsNotSet() {
        rule.onAllNodesWithText("自定义动作")[1].performClick()
        rule.onNodeWithText("执行 Shell").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("reboot")
        rule.onNodeWithText("取消").performClick()
        rule.onNodeWithText("长按 · 自定义动作").assertDoesNotExist()
        // Cancel leaves the long press at its defaults, type url and empty data, although Shell
        // was chosen and text typed.
        assertEquals("url", store.type(true))
        assertEquals("", store.data(true))

        rule.onAllNodesWithText("自定义动作")[1].performClick()
        // If the dropped draft had survived, the field would still hold "reboot" and saving would
        // store it. Blank input trims to empty instead.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithText("保存").performClick()
        assertEquals("", store.data(true))
        // Empty data counts as not set, so both cards still show that placeholder.
        assertEquals(2, rule.onAllNodesWithText("未设置").fetchSemanticsNodes().size)
    }

    @Test
    fun aStoredPackageThatIsNotInstalledShowsItsPackageName() {
        // Stored before recreate so the screen reads it when built. The package is not installed,
        // so no label exists and the package name is shown instead.
        store.setApp(false, "org.example.gone")
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("org.example.gone").assertExists()
    }

    @Test
    fun aboutLinksOpenTheirAddressAndNoHandlerDoesNothing() {
        // performScrollTo because the about links lie below the fixed screen height.
        rule.onNodeWithText("GitHub").performScrollTo().performClick()
        // Robolectric records started activities instead of running them; nextStartedActivity
        // takes the oldest one.
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://github.example/sampledev"), opened.data)

        // With checkActivities(true), startActivity throws when nothing resolves the intent, as on
        // a device. The click must absorb that and start nothing.
        shadowOf(rule.activity.application).checkActivities(true)
        rule.onNodeWithText("酷安").performScrollTo().performClick()
        assertNull(shadowOf(rule.activity).nextStartedActivity)
    }
}
