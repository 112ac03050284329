package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends until the open animation ends; an interrupted animation throws CancellationException.
 */
private suspend fun DrawerState.openDrawer(): Unit {
    this.open()
}
