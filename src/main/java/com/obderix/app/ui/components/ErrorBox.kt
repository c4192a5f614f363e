/*
 * Shows a centred, muted error message with a retry button under it. The button calls onRetry
 * directly, so whatever reload the caller passes runs on each tap.
 */
package com.obderix.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.muted

/** A page-filling message with a 重试 button. */
@Composable
fun ErrorBox(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first. The box then fills the space it is given and insets 24
    // dp, so long messages wrap inside that margin, centred by TextAlign.
    Box(modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message, color = muted, fontSize = 14.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(14.dp))
            Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = brand)) { RetryLabel() }
        }
    }
}
