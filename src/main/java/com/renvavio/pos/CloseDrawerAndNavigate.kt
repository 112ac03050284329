/*
 * Closes the drawer, suspending until it finishes, then navigates to dest.
 */
package com.renvavio.pos

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController

internal suspend fun closeDrawerAndNavigate(drawerState: DrawerState, navController: NavHostController, dest: String) {
    drawerState.close()
    navController.navigate(dest)
}
