package com.renvavio.pos

import androidx.compose.material3.DrawerState

private suspend fun OpenDrawer58(drawerState: DrawerState) {
    // Suspends until the drawer finishes opening, or until the calling scope is cancelled.
    drawerState.open()
}
