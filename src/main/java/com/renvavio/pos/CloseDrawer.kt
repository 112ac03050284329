/*
 * Closes a Compose drawer, suspending until the close animation completes.
 */
package com.renvavio.pos

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
