package com.renvavio.pos

import android.app.Application
import com.renvavio.pos.worker.NotificationSyncWorker

class RenvavioApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // The channel is created before any scheduling so workers can post to it.
        NotificationSyncWorker.createNotificationChannel(this)
        NotificationSyncWorker.schedulePeriodic(this)
        NotificationSyncWorker.runImmediate(this)
    }
}
