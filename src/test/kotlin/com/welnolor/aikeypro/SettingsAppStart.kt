/*
 * Launches the app as a launcher would, by asking the package manager for this package's launch
 * intent. It then prints every text node on the resulting screen. Under native graphics, it draws
 * the window into a bitmap and writes it as a PNG. A custom runner sets the graphics mode before
 * Robolectric's runner is built, on architectures where the native library is available.
 */
package com.welnolor.aikeypro

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The settings app's start (README): Robolectric launches the manifest's launcher activity, the texts on the
 * screen are printed and, where Robolectric's native graphics load, a screenshot is saved.
 */
@RunWith(SettingsAppStart.Runner::class)
@Config(qualifiers = "w393dp-h873dp")
class SettingsAppStart {
    /** Robolectric's runner, on native graphics where Robolectric serves its native library (x86_64). */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass.also {
        /**
         * Set inside the super-constructor argument, so the property is in place before
         * RobolectricTestRunner's constructor runs. On other architectures the mode is left as
         * configured.
         */
        if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE")
    })

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Non-null only when the manifest gives this package a MAIN/LAUNCHER activity; the !!
        // fails the test otherwise.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        println("launching ${launch.component?.flattenToShortString()}")
        // use closes the scenario, and with it the activity, even on the early return below.
        ActivityScenario.launch<Activity>(launch).use { scenario ->
            rule.waitForIdle()
            // The unmerged tree lists each text node on its own instead of folding it into a
            // parent's text list.
            rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().forEach { node -> println(node.config[SemanticsProperties.Text].joinToString()) }
            // Checks the property rather than the architecture, so a NATIVE mode set by hand also
            // takes a screenshot.
            if (System.getProperty("robolectric.graphicsMode") != "NATIVE") {
                println("no screenshot: Robolectric's native graphics are not served for ${System.getProperty("os.arch")}")
                return
            }
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                // A relative path, resolved against the directory the test runs in; mkdirs creates
                // the folders when missing.
                val out = File("target/screenshots/settings.png").apply { parentFile.mkdirs() }
                // PNG is lossless, so the quality argument has no effect on it.
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot ${bitmap.width}x${bitmap.height} -> ${out.absolutePath}")
            }
        }
    }
}
