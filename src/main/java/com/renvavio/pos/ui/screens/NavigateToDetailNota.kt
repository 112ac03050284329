/*
 * Wraps a detail-navigation callback as a no-argument action that passes this transaction's id
 * when invoked.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.TransaksiOnlineItemDto

internal class NavigateToDetailNota(
    private val onNavigateToDetailNota: (Int) -> Unit,
    private val dto: TransaksiOnlineItemDto,
) : () -> Unit {
    override fun invoke() {
        onNavigateToDetailNota(dto.id)
    }
}
