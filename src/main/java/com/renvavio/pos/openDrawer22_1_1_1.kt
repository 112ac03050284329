package com.renvavio.pos

import androidx.compose.material3.DrawerState

/**
 * Private, so this extension is visible only within this file.
 */
private suspend fun DrawerState.openDrawer(): Unit {
    this.open()
}
