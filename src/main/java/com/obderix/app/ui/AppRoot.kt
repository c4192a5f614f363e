/*
 * Renders the app's top-level Compose UI from the view model's screen stack, where the last entry
 * picks which screen composable draws. When the stack's root is Main, effects check once for an
 * app update and, while the app is in the foreground, flush a queue and send a heartbeat every 30
 * seconds. An ApiException with code 20004 from either call goes to vm.authExpired. An accepted
 * update opens its URL through a view intent. The main scaffold switches among its tabs, syncs
 * reminder settings into ReminderScheduler on each return to the foreground, and polls the gate
 * every 30 seconds.
 */
package com.obderix.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.obderix.app.data.ApiException
import com.obderix.app.data.AppUpdateInfo
import com.obderix.app.notifications.ReminderScheduler
import com.obderix.app.ui.components.rememberInForeground
import com.obderix.app.ui.screens.AboutScreen
import com.obderix.app.ui.screens.BindScreen
import com.obderix.app.ui.screens.DictationScreen
import com.obderix.app.ui.screens.GateScreen
import com.obderix.app.ui.screens.HistoryScreen
import com.obderix.app.ui.screens.ProfileScreen
import com.obderix.app.ui.screens.QuizResultScreen
import com.obderix.app.ui.screens.QuizScreen
import com.obderix.app.ui.screens.ReciteScreen
import com.obderix.app.ui.screens.ReminderScreen
import com.obderix.app.ui.screens.StatsScreen
import com.obderix.app.ui.screens.TodayScreen
import com.obderix.app.ui.screens.WordScreen
import com.obderix.app.ui.screens.WrongPracticeScreen
import com.obderix.app.ui.screens.WrongScreen
import com.obderix.app.ui.screens.WriteScreen
import com.obderix.app.ui.theme.pageBg
import kotlinx.coroutines.delay
import java.util.Locale

@Composable
fun AppRoot(vm: AppViewModel) {
    val stack = vm.stack
    // The top of the stack is the current screen, and an empty stack falls back to Bind.
    val screen = stack.lastOrNull() ?: Screen.Bind
    val active = rememberInForeground()
    val context = LocalContext.current
    var pendingUpdate by remember { mutableStateOf<AppUpdateInfo?>(null) }
    // Disabled at the root, so a back press there is left to the system instead of vm.back.
    BackHandler(enabled = stack.size > 1) { vm.back() }
    // An empty stack renders the bind screen; only a bound session (Main at the root) checks.
    LaunchedEffect(stack.firstOrNull()) {
        if (stack.firstOrNull() != Screen.Main) return@LaunchedEffect
        // Failures are swallowed, so a failed check shows no dialog and runs again only when the
        // stack root changes.
        val update = runCatching { vm.repo.checkUpdate() }.getOrNull()
        // Only offer APK downloads served over https.
        if (update != null && update.hasUpdate && update.fileType.equals("apk", ignoreCase = true) && update.url.startsWith("https://")) pendingUpdate = update
    }
    // Keyed on both the root and foreground state, so going to the background cancels this loop
    // and returning restarts it with a fresh flush.
    LaunchedEffect(stack.firstOrNull(), active) {
        if (stack.firstOrNull() != Screen.Main || !active) return@LaunchedEffect
        val flushError = runCatching { vm.repo.flushQueue() }.exceptionOrNull()
        // Any other error is dropped, so the heartbeat loop below still starts.
        if (flushError is ApiException && flushError.code == 20004) vm.authExpired()
        while (true) {
            delay(30_000)
            // Errors other than code 20004 are ignored and the loop keeps running until the effect
            // is cancelled.
            val beatError = runCatching { vm.repo.heartbeat(30_000) }.exceptionOrNull()
            if (beatError is ApiException && beatError.code == 20004) vm.authExpired()
        }
    }
    pendingUpdate?.let { update ->
        UpdateDialog(update = update, onDismiss = { pendingUpdate = null }, onUpdate = { openUpdate(context, update.url); if (!update.force) pendingUpdate = null })
    }
    when (screen) {
        Screen.Bind -> BindScreen(vm)
        Screen.Main -> MainScaffold(vm)
        is Screen.Recite -> ReciteScreen(vm, screen.task, screen.practice)
        is Screen.Word -> WordScreen(vm, screen.task)
        is Screen.Write -> WriteScreen(vm, screen.task)
        is Screen.Dictation -> DictationScreen(vm, screen.task)
        Screen.Quiz -> QuizScreen(vm)
        is Screen.QuizResultScreen -> QuizResultScreen(vm, screen.result)
        is Screen.Gate -> GateScreen(vm, screen.data)
        Screen.Reminder -> ReminderScreen(vm)
        Screen.History -> HistoryScreen(vm)
        Screen.About -> AboutScreen(vm)
        is Screen.WrongPractice -> WrongPracticeScreen(vm, screen.tasks)
    }
}

@Composable
private fun UpdateDialog(update: AppUpdateInfo, onDismiss: () -> Unit, onUpdate: () -> Unit) {
    // Example: 5,242,880 bytes / 1024 / 1024 = 5.0, giving "5.0 MB". A size of 0 or less gives an
    // empty string, which skips the bracketed size below.
    val size = if (update.size > 0) String.format(Locale.CHINA, "%.1f MB", update.size / 1024.0 / 1024.0) else ""
    AlertDialog(
        onDismissRequest = { if (!update.force) onDismiss() },
        title = { Text(if (update.force) "发现强制更新" else "发现新版本") },
        text = {
            Text(buildString {
                append("最新版本：${update.latest}")
                if (size.isNotEmpty()) append("（$size）")
                if (update.notes.isNotBlank()) append("\n\n${update.notes}")
                append("\n\n下载完成后按系统提示安装，学习数据不会丢失。")
            })
        },
        confirmButton = { TextButton(onClick = onUpdate) { Text("立即更新") } },
        dismissButton = if (update.force) null else {{ TextButton(onClick = onDismiss) { Text("稍后") } }}
    )
}

private fun openUpdate(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    // NEW_TASK lets the start work from a non-activity context. If nothing can open the URL, the
    // exception is dropped and nothing happens.
    runCatching { context.startActivity(intent) }
}

@Composable
private fun MainScaffold(vm: AppViewModel) {
    val context = LocalContext.current
    val active = rememberInForeground()
    // Runs again on each return to the foreground, and a failed reminder fetch simply skips the
    // sync.
    LaunchedEffect(active) {
        if (!active) return@LaunchedEffect
        runCatching { vm.repo.reminder() }.onSuccess { settings -> ReminderScheduler.sync(context, settings)
        }
        while (true) {
            delay(30_000)
            // Other tabs skip this cycle but keep the loop alive, so polling resumes when tab 0 is
            // shown again.
            if (vm.mainTab != 0) continue
            try {
                val data = vm.repo.gate()
                // The top-of-stack check means a gate is navigated to only while Main itself is
                // showing, not over a screen opened from it.
                if (data.gateRequired && data.gate != null && vm.stack.lastOrNull() == Screen.Main) vm.navigate(Screen.Gate(data))
            } catch (_: Exception) {}
        }
    }
    Scaffold(containerColor = pageBg, bottomBar = { NavigationBar(containerColor = Color.White) { MainNavigationItems(vm) } }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            when (vm.mainTab) {
                // Any tab index other than 0, 1 or 2 shows the profile screen.
                0 -> TodayScreen(vm, Modifier); 1 -> StatsScreen(vm, Modifier); 2 -> WrongScreen(vm, Modifier); else -> ProfileScreen(vm, Modifier)
            }
        }
    }
}
