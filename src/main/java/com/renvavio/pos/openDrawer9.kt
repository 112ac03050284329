package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends the caller until the drawer finishes opening; coroutine only.
 */
suspend fun openDrawer9(drawerState: DrawerState) {
    drawerState.open()
}
