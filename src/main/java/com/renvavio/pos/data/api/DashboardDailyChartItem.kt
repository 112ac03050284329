/*
 * One entry of the dashboard's daily chart, filled by Gson from the JSON key named in each
 * annotation.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class DashboardDailyChartItem(
    @SerializedName("date") val date: String = "",
    @SerializedName("label") val label: String = "",
    @SerializedName("omset") val omset: Double = 0.0,
    @SerializedName("profit") val profit: Double = 0.0,
    @SerializedName("trx") val trx: Int = 0,
)
