package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer is fully open; needs a coroutine scope.
 */
suspend fun openDrawer7(drawerState: DrawerState) {
    drawerState.open()
}
