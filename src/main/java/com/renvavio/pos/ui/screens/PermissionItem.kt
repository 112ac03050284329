/*
 * Groups one or more permission strings with a title, description, icon and tag.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class PermissionItem(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val permissions: List<String>,
    val tag: String
)
