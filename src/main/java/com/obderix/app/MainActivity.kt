/*
 * At startup, creates the notification channel, asks for notification permission when needed,
 * schedules reminders, then shows the Compose UI in the app theme with an AppViewModel.
 */
package com.obderix.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obderix.app.notifications.ObderixNotifications
import com.obderix.app.notifications.ReminderScheduler
import com.obderix.app.ui.AppRoot
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.theme.ObderixTheme

class MainActivity : ComponentActivity() {
    /**
     * Registered as a field because a launcher must be registered before the activity is started;
     * the empty callback means a grant or denial triggers nothing further.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ObderixNotifications.ensureChannel(this)
        requestNotificationPermission()
        // Runs without waiting for the permission answer, because the request above is
        // asynchronous.
        ReminderScheduler.schedule(this)
        setContent {
            ObderixTheme {
                AppRoot(viewModel<AppViewModel>())
            }
        }
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
