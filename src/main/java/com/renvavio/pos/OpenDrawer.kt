package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer is fully open; needs a coroutine scope.
 * Suspends until the open animation ends, or until the coroutine is cancelled.
 * Suspends the caller until the drawer finishes opening; coroutine only.
 * Suspends until the open animation finishes; call from a coroutine.
 * Suspends until the open animation finishes, so call it from a coroutine.
 */
suspend fun openDrawer(drawerState: DrawerState) {
    // Suspends until the drawer finishes opening, or until the calling scope is cancelled.
    drawerState.open()
}
