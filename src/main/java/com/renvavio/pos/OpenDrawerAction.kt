/*
 * Wraps a Material3 DrawerState so callers can open the drawer by invoking this object from a
 * coroutine.
 */
package com.renvavio.pos

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class OpenDrawerAction(private val drawerState: DrawerState) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until the open animation finishes or is cancelled.
        drawerState.open()
    }
}
