/*
 * Opens pos_catalog after popping pos_cashier and everything above it off the back stack.
 */
package com.renvavio.pos

import androidx.navigation.NavHostController

private suspend fun NavigateToPosCatalog(navController: NavHostController) {
    navController.navigate("pos_catalog") {
        popUpTo("pos_cashier") { inclusive = true }
    }
}
