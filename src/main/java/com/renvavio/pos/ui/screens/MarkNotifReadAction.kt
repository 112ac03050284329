/*
 * Opens a notification's detail and, if it was unread, marks it read. It first patches
 * notificationData locally, then calls markAsRead with notif.id.
 */
package com.renvavio.pos.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.NotificationCenterResponseDto
import com.renvavio.pos.data.api.StoreNotificationItemDto
import com.renvavio.pos.data.repository.PosRepository

import kotlinx.coroutines.CoroutineScope

internal class MarkNotifReadAction(
    val notif: StoreNotificationItemDto,
    val isRead: Boolean,
    val adminNotifs: List<StoreNotificationItemDto>,
    val selectedNotifDetail: MutableState<StoreNotificationItemDto?>,
    val notificationData: MutableState<NotificationCenterResponseDto?>,
    val scope: CoroutineScope,
    val repository: PosRepository,
    val isLoading: MutableState<Boolean>,
    val context: Context
) : Function0<Unit> {
    override fun invoke() {
        // The item is selected on every click, whether it was read or not.
        selectedNotifDetail.value = notif
        // isRead is the value captured when this action was built, so the caller must rebuild the
        // action when the read flag changes. An item that is already read is only selected.
        if (!isRead) {
            notificationData.value = notificationData.value?.let { currentData ->
                currentData.copy(
                    notifications = adminNotifs.map { if (it.id == notif.id) it.copy(isRead = true) else it }
                )
            }
            markAsRead(scope, repository, isLoading, notificationData, context, notif.id)
        }
    }
}
