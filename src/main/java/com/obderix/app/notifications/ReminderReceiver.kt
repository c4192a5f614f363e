/*
 * Handles a fired reminder alarm. It makes sure the channel exists, checks notification permission
 * on Android 13 and later, and then posts a notification that opens the app when tapped. The
 * alarm's hour and minute extras are not read, so every reminder shows the same fixed text.
 */
package com.obderix.app.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.obderix.app.MainActivity
import com.obderix.app.R

/** 提醒闹钟到点后由系统回调：发出一条点击后打开 MainActivity 的系统通知。 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ObderixNotifications.ensureChannel(context)
        // Without the runtime permission, the alarm is dropped silently and nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return

        val open = Intent(context, MainActivity::class.java).apply {
            // A receiver has no activity of its own, so a new task is required; clear-top brings
            // an existing MainActivity instance forward instead of stacking another one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pending = PendingIntent.getActivity(
            context, 0, open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val body = "今天的背诵任务还在等你，打开家庭背书继续吧。"
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("该学习啦")
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        // A fixed notification id means each reminder replaces the previous one, and any failure
        // while posting is swallowed.
        runCatching { NotificationManagerCompat.from(context).notify(2001, notification) }
    }
}
