// Stand-in for miuix's theme (top.yukonga.miuix.kmp.theme), which no registry serves: only the members
// this app calls, on plain Compose.
package top.yukonga.miuix.kmp.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class Colors(
    val primary: Color,
    val onPrimary: Color,
    val background: Color,
    val surfaceContainer: Color,
    val onSurfaceContainer: Color,
    val onSurfaceContainerVariant: Color,
)

class TextStyles(val title: TextStyle, val subtitle: TextStyle, val main: TextStyle, val body2: TextStyle)

fun lightColorScheme() = Colors(
    primary = Color(0xFF3482FF),
    onPrimary = Color.White,
    background = Color(0xFFF7F7F7),
    surfaceContainer = Color.White,
    onSurfaceContainer = Color(0xFF1A1A1A),
    onSurfaceContainerVariant = Color(0xFF8C8C8C),
)

fun darkColorScheme() = Colors(
    primary = Color(0xFF277AF7),
    onPrimary = Color.White,
    background = Color.Black,
    surfaceContainer = Color(0xFF242424),
    onSurfaceContainer = Color(0xFFE6E6E6),
    onSurfaceContainerVariant = Color(0xFF999999),
)

private val LocalColors = staticCompositionLocalOf { lightColorScheme() }

private val DefaultTextStyles = TextStyles(
    title = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold),
    subtitle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold),
    main = TextStyle(fontSize = 17.sp),
    body2 = TextStyle(fontSize = 14.sp),
)

@Composable
fun MiuixTheme(colors: Colors = lightColorScheme(), content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalColors provides colors, content = content)

object MiuixTheme {
    val colorScheme: Colors
        @Composable @ReadOnlyComposable get() = LocalColors.current
    // This stub always returns the same fixed styles, whatever theme wraps the caller, unlike
    // miuix, where the MiuixTheme composable takes text styles and supplies them through a
    // composition local.
    val textStyles: TextStyles get() = DefaultTextStyles
}
