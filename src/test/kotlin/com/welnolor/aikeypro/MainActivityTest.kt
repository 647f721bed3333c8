package com.welnolor.aikeypro

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val store get() = ConfigStore(rule.activity)

    private fun installLauncherApp(pkg: String, label: String) {
        val pm = shadowOf(rule.activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val activity = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun screenOpensWithTitleAndBothPressCards() {
        assertEquals(2, rule.onAllNodesWithText("AI 键增强").fetchSemanticsNodes().size)
        rule.onNodeWithText("短按 AI 键").assertExists()
        rule.onNodeWithText("长按 AI 键").assertExists()
        assertEquals(2, rule.onAllNodesWithText("未选择").fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodesWithText("未设置").fetchSemanticsNodes().size)
        rule.onNodeWithText("怎么使用").assertExists()
        rule.onNodeWithContentDescription("头像").assertExists()
        rule.onNodeWithText("SampleDev · v1.0").assertExists()
    }
}
