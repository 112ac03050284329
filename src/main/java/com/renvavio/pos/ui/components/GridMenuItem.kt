/*
 * Immutable value describing a grid menu tile and where it navigates. Data-class equality compares
 * every field, including roles and submenus.
 */
package com.renvavio.pos.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class GridMenuItem(
    val id: String,
    val title: String,
    val destination: DrawerDestination,
    val icon: ImageVector,
    val iconColor: Color,
    val allowedRoles: List<String>,
    val isEnterpriseOnly: Boolean = false,
    val submenus: List<SubMenuItem> = emptyList()
)
