/*
 * Logs out by clearing the stored session, then opens login with the back stack cleared.
 */
package com.renvavio.pos

import androidx.navigation.NavHostController

internal suspend fun clearSessionAndNavigateToLogin(activity: MainActivity, navController: NavHostController) {
    activity.posViewModel.tokenManager.clearSession()
    navController.navigate("login") { popUpTo(0) { inclusive = true } }
}
