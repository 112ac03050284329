/*
 * Re-creates the notification channel, schedules periodic sync work and starts an immediate sync
 * when the device boots, quick-boot powers on, or this app's package is replaced.
 */
package com.renvavio.pos.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvavio.pos.worker.NotificationSyncWorker

class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or any other action matches no branch, so nothing is scheduled.
        when (intent?.action) {
            Intent.ACTION_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON",
            Intent.ACTION_MY_PACKAGE_REPLACED,
            -> {
                NotificationSyncWorker.createNotificationChannel(context)
                NotificationSyncWorker.schedulePeriodic(context)
                NotificationSyncWorker.runImmediate(context)
            }
        }
    }
}
