/*
 * Stores a courier and receipt-number pair from one transaction as the tracking modal state.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.TransaksiOnlineItemDto

internal class TrackingModalAction(
    private val dto: TransaksiOnlineItemDto,
    private val trackingModalItemState: MutableState<Pair<String, String>?>,
) : () -> Unit {
    override fun invoke() {
        // A blank courier falls back to "J&T".
        trackingModalItemState.value = Pair(dto.kurir.ifBlank { "J&T" }, dto.noResi)
    }
}
