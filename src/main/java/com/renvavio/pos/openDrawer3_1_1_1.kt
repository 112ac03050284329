package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Must run inside a coroutine; returns only once the drawer is fully open.
 */
private suspend fun DrawerState.openDrawer(): Unit {
    this.open()
}
