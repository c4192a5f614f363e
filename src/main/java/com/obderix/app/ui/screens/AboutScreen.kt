/*
 * Shows the about and privacy page: a titled scaffold whose back action calls the view model,
 * wrapping a card with the app name, privacy statements and a button to replay onboarding.
 * Navigation is left to AppViewModel; this screen only forwards the two user actions.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.GlassCard
import com.obderix.app.ui.components.PageScaffold

@Composable
fun AboutScreen(vm: AppViewModel) {
    // The scaffold's inner padding goes on the card rather than the column, so the column's 16dp
    // is added inside the card.
    PageScaffold(title = "关于与隐私", onBack = { vm.back() }) { pad ->
        GlassCard(Modifier.padding(pad)) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("贝树(OBDERIX)", style = MaterialTheme.typography.titleMedium)
                Text("端侧 RAG · BYOK · 绝不导出聊天与 API Key")
                Text("金融等付费能力本期代码不启用、不调用，后续版本开放。")
                // A full-width button whose only effect is to ask the view model to show
                // onboarding again.
                Button(
                    onClick = { vm.showOnboarding() },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("重新查看引导") }
            }
        }
    }
}
