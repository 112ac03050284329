/*
 * Opens the route named by a non-blank extra, but only for a logged-in user.
 */
package com.renvavio.pos

import androidx.navigation.NavHostController

internal fun navigateToOpenScreen(
    openScreenExtra: String?,
    activity: MainActivity,
    navController: NavHostController
) {
    if (openScreenExtra.isNullOrBlank()) return
    val authViewModel = activity.posViewModel
    if (!authViewModel.tokenManager.isLoggedIn()) return
    navController.navigate(openScreenExtra) {
        // Clears screens above dashboard but keeps dashboard itself beneath the target.
        popUpTo("dashboard") { inclusive = false }
        launchSingleTop = true
    }
}
