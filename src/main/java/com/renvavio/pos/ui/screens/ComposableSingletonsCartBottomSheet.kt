/*
 * Supplies the cart bottom sheet's fixed icon slots as composable lambdas, each drawing one
 * Material icon with a set size, tint and content description. Because the lambdas are vals of a
 * single object, each use gets the same instance instead of a new lambda per recomposition. They
 * share no state, and each must be invoked inside composition.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.ui.theme.TextMuted as textMuted

// Single shared instances of the cart sheet's icon lambdas; they capture nothing.
internal object ComposableSingletonsCartBottomSheet {

    /**
     * Takes its tint from the theme's muted text colour, imported under a lowercase alias; the
     * other five icons use ARGB literals instead.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector        = Icons.Default.Close,
            contentDescription = "Tutup",
            modifier           = Modifier.size(20.dp),
            tint               = textMuted,
        )
    }

    val clearImeiIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector        = Icons.Default.Close,
                contentDescription = "Hapus IMEI",
                modifier           = Modifier.size(10.dp),
                tint               = Color(0xFFEF4444),
            )
        }
    }

    val deleteIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector        = Icons.Default.Delete,
                contentDescription = "Hapus",
                modifier           = Modifier.size(16.dp),
                tint               = Color(0xFFEF4444),
            )
        }
    }

    /**
     * Uses the same 14 dp as addIcon, so the two render at matching size side by side.
     */
    val removeIcon: @Composable () -> Unit = {
        Icon(
            imageVector        = Icons.Default.Remove,
            contentDescription = "Kurang",
            modifier           = Modifier.size(14.dp),
            tint               = Color(0xFF475569),
        )
    }

    val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector        = Icons.Default.Add,
            contentDescription = "Tambah",
            modifier           = Modifier.size(14.dp),
            tint               = Color(0xFF10B981),
        )
    }

    /**
     * Reuses addIcon's tint literal at the larger 16 dp.
     */
    val checkIcon: @Composable () -> Unit = {
        Icon(
            imageVector        = Icons.Default.Check,
            contentDescription = "Selesai",
            modifier           = Modifier.size(16.dp),
            tint               = Color(0xFF10B981),
        )
    }
}
