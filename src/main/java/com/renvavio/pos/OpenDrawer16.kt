package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends until the open animation finishes, so call it from a coroutine.
 */
private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
