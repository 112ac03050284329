/*
 * Models the notification-center reply: an optional active popup, popup and notification lists,
 * counts, and the debts due today with their summed amount.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these values instead of null.
 */
data class NotificationCenterResponseDto(
    @SerializedName("active_popup") val activePopup: StorePopupDto? = null,
    @SerializedName("popups") val popups: List<StorePopupDto> = emptyList(),
    @SerializedName("notifications") val notifications: List<StoreNotificationItemDto> = emptyList(),
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("total_customers") val totalCustomers: Int = 0,
    @SerializedName("due_debts_today") val dueDebtsToday: List<DueDebtNotificationItemDto> = emptyList(),
    @SerializedName("total_due_amount") val totalDueAmount: Double = 0.0
)
