/*
 * Holds the whole dashboard summary that Gson reads from one JSON object, covering a date range,
 * its totals and counts, and nested lists. The nested lists map onto the chart, payment, product,
 * stock and sales item classes.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * Any key missing from the response then keeps the value shown here.
 */
data class DashboardDto(
    @SerializedName("start_date") val startDate: String = "",
    @SerializedName("end_date") val endDate: String = "",
    @SerializedName("total_omset") val totalOmset: Double = 0.0,
    @SerializedName("total_transaksi") val totalTransaksi: Int = 0,
    @SerializedName("total_profit") val totalProfit: Double = 0.0,
    @SerializedName("margin_pct") val marginPct: Double = 0.0,
    @SerializedName("avg_order_value") val avgOrderValue: Double = 0.0,
    @SerializedName("total_out_of_stock") val totalOutOfStock: Int = 0,
    @SerializedName("total_low_stock") val totalLowStock: Int = 0,
    @SerializedName("total_master_products") val totalMasterProducts: Int = 0,
    @SerializedName("total_po_pending") val totalPoPending: Int = 0,
    @SerializedName("total_online_pending") val totalOnlinePending: Int = 0,
    @SerializedName("daily_chart") val dailyChart: List<DashboardDailyChartItem> = emptyList(),
    @SerializedName("payment_breakdown") val paymentBreakdown: List<DashboardPaymentBreakdownItem> = emptyList(),
    @SerializedName("top_products") val topProducts: List<DashboardTopProductItem> = emptyList(),
    @SerializedName("out_of_stock_products") val outOfStockProducts: List<DashboardStockWarningItem> = emptyList(),
    @SerializedName("new_products") val newProducts: List<DashboardNewProductItem> = emptyList(),
    @SerializedName("recent_sales") val recentSales: List<DashboardRecentSaleItem> = emptyList(),
)
