package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Cancelling the calling coroutine stops the animation partway open.
 */
private suspend fun DrawerState.openDrawer(): Unit {
    this.open()
}
