// Stand-in for miuix's OverlayBottomSheet (top.yukonga.miuix.kmp.overlay), which no registry serves: while show
// is true, a sheet with the title and content over a dimmed screen; a tap on the dimmed part or back calls
// onDismissRequest.
package top.yukonga.miuix.kmp.overlay

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun OverlayBottomSheet(show: Boolean, title: String, onDismissRequest: () -> Unit, content: @Composable () -> Unit) {
    // When show turns false the sheet leaves composition at once, and it appears with no slide,
    // unlike miuix, whose sheet animates in and out.
    if (!show) return
    BackHandler(onBack = onDismissRequest)
    Box(
        Modifier.fillMaxSize().background(Color(0x99000000)).clickable(onClick = onDismissRequest),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(MiuixTheme.colorScheme.background).pointerInput(Unit) { detectTapGestures() }
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, style = MiuixTheme.textStyles.subtitle)
            content()
        }
    }
}
