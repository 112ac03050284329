/*
 * Simulates a tracking refresh by showing a toast, waiting 400 ms, then changing the item's status
 * and history in place. It then publishes the item through the given state holder.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay

internal suspend fun trackingUpdateEffect(
    context: Context,
    po: TrackingPoItem,
    timeFormat: SimpleDateFormat,
    fullTimelinePoTarget: MutableState<TrackingPoItem?>
) {
    Toast.makeText(context, "Melacak resi ${po.noResi}...", Toast.LENGTH_SHORT).show()
    delay(400L)
    val nowStr = timeFormat.format(Date())
    po.statusResi = "Sedang Dibawa Kurir"
    // Prepending makes the new entry index 0, which the timeline highlights as current.
    po.histories = listOf(Pair(nowStr, "Update: Paket sedang menuju alamat penerima")) + po.histories
    fullTimelinePoTarget.value = po
}
