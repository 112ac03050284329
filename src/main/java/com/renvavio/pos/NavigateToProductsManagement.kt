/*
 * Opens products_management after popping product_master and all screens above it, so Back skips
 * them.
 */
package com.renvavio.pos

import androidx.navigation.NavHostController

private suspend fun NavigateToProductsManagement(navController: NavHostController) {
    navController.navigate("products_management") {
        popUpTo("product_master") { inclusive = true }
    }
}
