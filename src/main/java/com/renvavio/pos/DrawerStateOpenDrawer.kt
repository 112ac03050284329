package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer is fully open, so call it from a coroutine.
 * Must run inside a coroutine; returns only once the drawer is fully open.
 * Suspends the caller until the drawer finishes its open animation.
 * Suspends until the open animation ends; an interrupted animation throws CancellationException.
 * Cancelling the calling coroutine stops the animation partway open.
 * Private, so this extension is visible only within this file.
 */
private suspend fun DrawerState.openDrawer(): Unit {
    this.open()
}
