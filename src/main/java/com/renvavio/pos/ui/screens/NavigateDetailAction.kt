/*
 * Wraps a detail-navigation callback as a no-argument function that passes this transaction's id
 * when invoked.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.TransaksiOnlineItemDto

private class NavigateDetailAction(
    private val onNavigateToDetailNota: (Int) -> Unit,
    private val t: TransaksiOnlineItemDto
) : () -> Unit {
    override fun invoke() {
        onNavigateToDetailNota(t.id)
    }
}
