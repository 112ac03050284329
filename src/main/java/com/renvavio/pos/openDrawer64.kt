package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends until the open animation finishes; call from a coroutine.
 */
suspend fun openDrawer64(drawerState: DrawerState) {
    drawerState.open()
}
