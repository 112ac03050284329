/*
 * Holds reusable composable lambdas for a top app bar: a menu icon, a back arrow and an empty
 * RowScope slot. Each lambda is a property of a singleton object, so callers pass the same
 * instance every time instead of creating a new lambda on each composition.
 */
package com.renvavio.pos.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsPosTopAppBar {

    /**
     * Draws a white 22 dp menu icon centred in a Box.
     */
    val menuIconBox: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.Menu,
                contentDescription = "Menu Navigasi",
                modifier = Modifier.size(22.dp),
                tint = Color.White
            )
        }
    }

    /**
     * The AutoMirrored arrow flips in right-to-left layouts; it is drawn at 20 dp in a dark tint.
     */
    val backIconBox: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Kembali",
                modifier = Modifier.size(20.dp),
                tint = Color(0xFF0F172A)
            )
        }
    }

    // Lambda RowScope kosong
    val emptyRowScopeLambda: @Composable RowScope.() -> Unit = {}
}
