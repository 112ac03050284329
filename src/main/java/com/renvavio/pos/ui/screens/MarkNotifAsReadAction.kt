/*
 * Marks one notification as read by first updating the shared notificationData state locally, then
 * passing notif.id to markAsRead.
 */
package com.renvavio.pos.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.NotificationCenterResponseDto
import com.renvavio.pos.data.api.StoreNotificationItemDto
import com.renvavio.pos.data.repository.PosRepository

import kotlinx.coroutines.CoroutineScope

internal class MarkNotifAsReadAction(
    val adminNotifs: List<StoreNotificationItemDto>,
    val notif: StoreNotificationItemDto,
    val notificationData: MutableState<NotificationCenterResponseDto?>,
    val scope: CoroutineScope,
    val repository: PosRepository,
    val isLoading: MutableState<Boolean>,
    val context: Context
) : Function0<Unit> {
    override fun invoke() {
        // The new list is rebuilt from adminNotifs, and every entry whose id equals notif.id gets
        // isRead = true. For example, ids [1,2,3] with notif.id 2 mark only item 2. A null state
        // stays null.
        notificationData.value = notificationData.value?.let { currentData ->
            currentData.copy(
                notifications = adminNotifs.map { if (it.id == notif.id) it.copy(isRead = true) else it }
            )
        }
        markAsRead(scope, repository, isLoading, notificationData, context, notif.id)
    }
}
