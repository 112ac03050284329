package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// ══════════════════════════════════════════════════
// CHECKOUT REQUEST
// ══════════════════════════════════════════════════

data class CheckoutRequest(
    @SerializedName("cart") val items: List<CartItemRequest>,
    @SerializedName("customer_id") val customerId: Int? = null,
    @SerializedName("customer_name") val customerName: String = "Umum",
    @SerializedName("customer_phone") val customerPhone: String? = null,
    @SerializedName("customer_type") val customerType: String? = "umum",
    @SerializedName("is_new_customer") val isNewCustomer: Boolean = false,
    @SerializedName("payment_method") val paymentMethod: String = "Tunai",
    @SerializedName("paid_amount") val paidAmount: Double,
    @SerializedName("discount") val discount: Double = 0.0,
    @SerializedName("due_date") val dueDate: String? = null,
    @SerializedName("offline_id") val offlineId: String? = null
)
