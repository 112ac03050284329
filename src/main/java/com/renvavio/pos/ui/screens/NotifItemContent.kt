/*
 * Renders one row of a lazy notification list. It takes items[index], remembers a click action
 * that selects the item and marks it read, and draws a clickable card whose look follows the read
 * flag. The card body is handed to NotifItemCardContent with the same state holders, so the row
 * and its inner controls share one notificationData, selectedNotifDetail and isLoading.
 */
package com.renvavio.pos.ui.screens

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renvavio.pos.data.api.NotificationCenterResponseDto
import com.renvavio.pos.data.api.StoreNotificationItemDto
import com.renvavio.pos.data.repository.PosRepository

import kotlinx.coroutines.CoroutineScope

class NotifItemContent(
    val items: List<StoreNotificationItemDto>,
    val adminNotifs: List<StoreNotificationItemDto>,
    val scope: CoroutineScope,
    val repository: PosRepository,
    val context: Context,
    val selectedNotifDetail: MutableState<StoreNotificationItemDto?>,
    val notificationData: MutableState<NotificationCenterResponseDto?>,
    val isLoading: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie inside items, or this lookup throws.
        val notif = items[index]
        val read = notif.isRead
        // Opening an item shows its detail and marks it read if it was unread.
        val onClick = remember(notif, read, adminNotifs, scope, repository, context) {
            MarkNotifReadAction(
                notif, read, adminNotifs, selectedNotifDetail, notificationData,
                scope, repository, isLoading, context
            )
        }
        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            color = if (read) Color.White else Color(0xFFF0F9FF),
            shadowElevation = if (read) 1.dp else 2.dp,
            border = BorderStroke(1.dp, Color(if (read) 0xFFE2E8F0 else 0xFFBAE6FD))
        ) {
            NotifItemCardContent(
                read, notif, adminNotifs, scope, repository, context,
                notificationData, isLoading, selectedNotifDetail
            )
        }
    }
}
