package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends the caller until the drawer finishes its open animation.
 */
private suspend fun DrawerState.openDrawer(): Unit {
    this.open()
}
