/*
 * Click handler that deletes one store notification: it holds the notification, the coroutine
 * scope, the repository, the context and three Compose state holders, and on each call passes them
 * with notif.id to deleteNotif.
 */
package com.renvavio.pos.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.NotificationCenterResponseDto
import com.renvavio.pos.data.api.StoreNotificationItemDto
import com.renvavio.pos.data.repository.PosRepository

import kotlinx.coroutines.CoroutineScope

internal class DeleteNotifAction(
    val notif: StoreNotificationItemDto,
    val scope: CoroutineScope,
    val repository: PosRepository,
    val context: Context,
    val selectedNotifDetail: MutableState<StoreNotificationItemDto?>,
    val isLoading: MutableState<Boolean>,
    val notificationData: MutableState<NotificationCenterResponseDto?>
) : Function0<Unit> {
    override fun invoke() {
        // Only the id goes to deleteNotif; the rest of the item is not passed on.
        deleteNotif(scope, repository, context, selectedNotifDetail, isLoading, notificationData, notif.id)
    }
}
