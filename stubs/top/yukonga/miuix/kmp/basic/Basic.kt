// Stand-in for miuix's basic components (top.yukonga.miuix.kmp.basic), which no registry serves: only the
// members this app calls, as small composables on the real Compose foundation.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MiuixTheme.colorScheme.onSurfaceContainer,
    style: TextStyle = MiuixTheme.textStyles.main,
) = BasicText(text, modifier, style.copy(color = color))

@Composable
fun TopAppBar(title: String) =
    Text(title, Modifier.padding(horizontal = 28.dp, vertical = 24.dp), style = MiuixTheme.textStyles.title)

@Composable
fun SmallTopAppBar(title: String) =
    Text(title, Modifier.padding(horizontal = 28.dp, vertical = 16.dp), style = MiuixTheme.textStyles.subtitle)

/**
 * The content always gets zero padding and the top bar is stacked above it. The miuix Scaffold
 * instead hands content padding that accounts for its bars and insets.
 */
@Composable
fun Scaffold(topBar: @Composable () -> Unit = {}, content: @Composable (PaddingValues) -> Unit) =
    Column(Modifier.fillMaxSize().background(MiuixTheme.colorScheme.background)) {
        topBar()
        Box(Modifier.weight(1f)) { content(PaddingValues(0.dp)) }
    }

@Composable
fun Card(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MiuixTheme.colorScheme.surfaceContainer),
        content = content,
    )

@Composable
fun BasicComponent(title: String, summary: String? = null, onClick: (() -> Unit)? = null) =
    Column(
        Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
    ) {
        Text(title)
        if (summary != null) {
            Text(summary, color = MiuixTheme.colorScheme.onSurfaceContainerVariant, style = MiuixTheme.textStyles.body2)
        }
    }

/** The label shows as a hint while the field is empty. */
@Composable
fun TextField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier, label: String = "") =
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(MiuixTheme.colorScheme.surfaceContainer).padding(16.dp),
        textStyle = MiuixTheme.textStyles.main.copy(color = MiuixTheme.colorScheme.onSurfaceContainer),
        decorationBox = { inner ->
            Box {
                if (value.isEmpty()) Text(label, color = MiuixTheme.colorScheme.onSurfaceContainerVariant)
                inner()
            }
        },
    )

@Composable
fun TextButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) =
    Box(
        modifier.clip(RoundedCornerShape(16.dp)).background(MiuixTheme.colorScheme.primary)
            .clickable(onClick = onClick).padding(16.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = MiuixTheme.colorScheme.onPrimary) }
