package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends until the open animation ends, or until the coroutine is cancelled.
 */
suspend fun openDrawer8(drawerState: DrawerState) {
    drawerState.open()
}
