/*
 * Navigates to draft_po after popping draft_penerimaan and everything above it off the back stack.
 */
package com.renvavio.pos

import androidx.navigation.NavHostController

fun navigateToDraftPo(navController: NavHostController) {
    navController.navigate("draft_po") {
        popUpTo("draft_penerimaan") { inclusive = true }
    }
}
