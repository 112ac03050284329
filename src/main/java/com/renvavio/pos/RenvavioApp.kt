package com.renvavio.pos

import android.app.Application
import androidx.work.Configuration
import com.renvavio.pos.worker.NotificationSyncWorker

class RenvavioApp : Application(), Configuration.Provider {
    // WorkManager starts on first use with this configuration (no startup provider needed).
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // The channel is created before any scheduling so workers can post to it.
        NotificationSyncWorker.createNotificationChannel(this)
        NotificationSyncWorker.schedulePeriodic(this)
        NotificationSyncWorker.runImmediate(this)
    }
}
