package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer is fully open, so call it from a coroutine.
 */
private suspend fun DrawerState.openDrawer(): Unit {
    this.open()
}
