/*
 * Gives each alert kind the icon and tint a Sweet modal shows. The colours are ARGB literals with
 * a full-alpha 0xFF prefix.
 */
package com.renvavio.pos.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Kind of a Sweet modal: its icon and colour.
 */
enum class AlertType(val icon: ImageVector, val color: Color) {
    SUCCESS(Icons.Filled.CheckCircle, Color(0xFF10B981)),
    WARNING(Icons.Filled.Warning, Color(0xFFF59E0B)),
    INFO(Icons.Filled.Info, Color(0xFF0066FF))
}
