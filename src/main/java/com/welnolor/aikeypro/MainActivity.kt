/*
 * Builds the module's single settings screen in Compose. For the short and the long press
 * separately, the user picks either an app to launch or a custom action type with its data. App
 * reads six values from ConfigStore, each remembered against the bump counter, and shows them as
 * summaries in two cards. Tapping a row sets appSheet or customSheet to false or true, which opens
 * the matching bottom sheet for that press; null keeps the sheet hidden. Saving writes to
 * ConfigStore, increments bump so the summaries are re-read, then sets the sheet state back to
 * null.
 */
package com.welnolor.aikeypro

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.yukonga.miuix.kmp.basic.*
import top.yukonga.miuix.kmp.overlay.OverlayBottomSheet
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.theme.darkColorScheme
import top.yukonga.miuix.kmp.theme.lightColorScheme

/**
 * Only sets App as the content; the activity itself keeps no state.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { App() }
    }
}

/**
 * Pairs of stored type value and shown label. The list order sets the row order in the custom
 * sheet, and typeLabel searches this list, so a new type needs an entry here and in typeHint.
 */
private val CUSTOM_TYPES = listOf(
    "url" to "打开网址",
    "activity" to "打开页面",
    "broadcast" to "发送广播",
    "shell" to "执行 Shell",
)

/**
 * Any type not in CUSTOM_TYPES gets the url label instead of failing.
 */
private fun typeLabel(type: String): String =
    CUSTOM_TYPES.firstOrNull { it.first == type }?.second ?: "打开网址"

/**
 * Gives an example placeholder for the data field; an unknown type gets an empty hint.
 */
private fun typeHint(type: String): String = when (type) {
    "url" -> "https://example.com"
    "activity" -> "com.example/.MainActivity"
    "broadcast" -> "com.example.ACTION_DO_SOMETHING"
    "shell" -> "am start -n com.example/.MainActivity"
    else -> ""
}

@Composable
fun App() {
    val context = LocalContext.current
    // Remembered, so one store instance lives across recompositions instead of being rebuilt on
    // each one.
    val store = remember { ConfigStore(context) }

    // Config values re-read whenever bump changes; sheets save then bump to reflect immediately.
    var bump by remember { mutableIntStateOf(0) }
    var appSheet by remember { mutableStateOf<Boolean?>(null) } // false = 短按, true = 长按
    var customSheet by remember { mutableStateOf<Boolean?>(null) }   // false = 短按, true = 长按
    // Draft values edited inside the custom sheet. A row tap fills them from the stored type and
    // data, and they reach the store only when the user saves.
    var customType by remember { mutableStateOf("url") }
    var customData by remember { mutableStateOf("") }
    // Read once. If the package lookup throws or versionName is null, the empty string is used and
    // the about card shows just "v".
    val version = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
    }
    var apps by remember { mutableStateOf<List<AppEntry>>(emptyList()) }
    // Keyed on Unit, so the launcher query runs once when App enters composition. It runs on the
    // IO dispatcher, which keeps the package manager work off the main thread. Until it returns,
    // apps is empty and the picker shows no rows.
    LaunchedEffect(Unit) {
        apps = withContext(Dispatchers.IO) { loadLauncherApps(context) }
    }

    val colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()

    MiuixTheme(colors = colorScheme) {
        // Each read is cached until bump changes. A sheet's save handler increments bump, which
        // makes all six reads run again, so the cards show the new value at once instead of the
        // one cached at first composition.
        val appShort = remember(bump) { store.app(false) }
        val appLong = remember(bump) { store.app(true) }
        val typeShort = remember(bump) { store.type(false) }
        val typeLong = remember(bump) { store.type(true) }
        val dataShort = remember(bump) { store.data(false) }
        val dataLong = remember(bump) { store.data(true) }

        Scaffold(
            topBar = { TopAppBar(title = "AI 键增强") },
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Card {
                    BasicComponent(
                        title = "短按 AI 键",
                        summary = "在系统「AI 键」设置里选择动作后生效",
                    )
                    BasicComponent(
                        title = "启动应用",
                        summary = appSummary(context, appShort),
                        onClick = { appSheet = false },
                    )
                    // Copies the saved short-press type and data into the drafts before opening.
                    // The sheet then starts from the stored config, not from whatever the last
                    // sheet left behind.
                    BasicComponent(
                        title = "自定义动作",
                        summary = customSummary(typeShort, dataShort),
                        onClick = {
                            customType = typeShort
                            customData = dataShort
                            customSheet = false
                        },
                    )
                }

                Card {
                    BasicComponent(
                        title = "长按 AI 键",
                        summary = "在系统「AI 键」设置里选择动作后生效",
                    )
                    BasicComponent(
                        title = "启动应用",
                        summary = appSummary(context, appLong),
                        onClick = { appSheet = true },
                    )
                    // Works like the short-press row, but it loads the long-press values and opens
                    // the sheet with true.
                    BasicComponent(
                        title = "自定义动作",
                        summary = customSummary(typeLong, dataLong),
                        onClick = {
                            customType = typeLong
                            customData = dataLong
                            customSheet = true
                        },
                    )
                }

                // Reuses the shared usage lambda as this card's content.
                Card(content = ComposableSingletons.usageCard)

                Card {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 20.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.avatar),
                            contentDescription = "头像",
                            modifier = Modifier.size(72.dp).clip(CircleShape),
                        )
                        Spacer(Modifier.width(16.dp))
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Text(text = "AI 键增强", style = MiuixTheme.textStyles.subtitle)
                            Text(text = "SampleDev · v$version", color = MiuixTheme.colorScheme.onSurfaceContainerVariant, style = MiuixTheme.textStyles.body2)
                            Text(text = "HyperOS 4 · LSPosed (libxposed API 101)", color = MiuixTheme.colorScheme.onSurfaceContainerVariant, style = MiuixTheme.textStyles.body2)
                        }
                    }
                    BasicComponent(
                        title = "酷安",
                        summary = "@SampleDev · coolapk.example/u/sampledev",
                        onClick = { openUrl(context, "https://coolapk.example/u/sampledev") },
                    )
                    BasicComponent(
                        title = "GitHub",
                        summary = "github.example/sampledev",
                        onClick = { openUrl(context, "https://github.example/sampledev") },
                    )
                }
            }

            // 启动应用：选择器
            val showApp = appSheet != null
            // Derived from the nullable sheet state: null and false both give false. While the
            // sheet is hidden its title falls back to the short-press text, and a pick is saved
            // for whichever press opened the sheet.
            val appIsLong = appSheet == true
            OverlayBottomSheet(
                show = showApp,
                title = if (appIsLong) "长按 · 启动应用" else "短按 · 启动应用",
                onDismissRequest = { appSheet = null },
            ) {
                Card(modifier = Modifier.padding(bottom = 16.dp)) {
                    LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                        // Each row saves its package for the open press, bumps the counter so the
                        // summaries refresh, and closes the sheet. The list above is capped at 420
                        // dp, so a long list scrolls.
                        items(apps) { app ->
                            BasicComponent(
                                title = app.label,
                                summary = app.pkg,
                                onClick = {
                                    store.setApp(appIsLong, app.pkg)
                                    bump++
                                    appSheet = null
                                },
                            )
                        }
                    }
                }
            }

            // 自定义动作：设置类型与参数
            val showCustom = customSheet != null
            val customIsLong = customSheet == true
            OverlayBottomSheet(
                show = showCustom,
                title = if (customIsLong) "长按 · 自定义动作" else "短按 · 自定义动作",
                onDismissRequest = { customSheet = null },
            ) {
                Column(modifier = Modifier.padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Card {
                        // One row per CUSTOM_TYPES entry. The selected type shows a marker in
                        // place of its hint, and a tap changes only the draft, not the store.
                        for ((type, label) in CUSTOM_TYPES) {
                            BasicComponent(
                                title = label,
                                summary = if (customType == type) "已选择" else typeHint(type),
                                onClick = { customType = type },
                            )
                        }
                    }
                    // The label follows the draft type; for example, choosing shell shows an am
                    // start example.
                    TextField(
                        value = customData,
                        onValueChange = { customData = it },
                        label = typeHint(customType),
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Closes without writing. The edited drafts last only until the next row
                        // tap overwrites them with stored values.
                        TextButton(
                            text = "取消",
                            modifier = Modifier.weight(1f),
                            onClick = { customSheet = null },
                        )
                        // Writes both values for the press that opened the sheet, trims the data,
                        // then bumps the counter and closes. The type is stored even when the data
                        // is empty, but customSummary still reports that press as not set.
                        TextButton(
                            text = "保存",
                            modifier = Modifier.weight(1f),
                            onClick = {
                                store.setType(customIsLong, customType)
                                store.setData(customIsLong, customData.trim())
                                bump++
                                customSheet = null
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * runCatching drops any exception from startActivity, for example when no app handles the link, so
 * the tap just does nothing.
 */
private fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * Shows the app label for a stored package. If the package is no longer installed,
 * getApplicationInfo throws NameNotFoundException and the raw package name is shown instead. Null
 * or empty shows the "not chosen" text.
 */
private fun appSummary(context: Context, pkg: String?): String =
    if (!pkg.isNullOrEmpty()) {
        try {
            val pm = context.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            pkg
        }
    } else {
        "未选择"
    }

/**
 * Only the data decides whether an action counts as set. Type url with empty data gives the unset
 * text, while shell with "ls" gives the shell label, a colon, then "ls".
 */
private fun customSummary(type: String, data: String): String =
    if (data.isEmpty()) "未设置" else "${typeLabel(type)}：$data"

/**
 * Lists the apps that have a launcher activity, as package plus label. A package with several
 * launcher activities appears once, keeping the first. Sorting uses the lowercased label, so
 * letter case does not split the order. Labels are looked up for every app, and App calls this on
 * the IO dispatcher.
 */
internal fun loadLauncherApps(context: Context): List<AppEntry> {
    val pm = context.packageManager
    val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    return pm.queryIntentActivities(launcherIntent, 0)
        .mapNotNull { it.activityInfo?.applicationInfo }
        .distinctBy { it.packageName }
        .map { AppEntry(it.packageName, pm.getApplicationLabel(it).toString()) }
        .sortedBy { it.label.lowercase() }
}
