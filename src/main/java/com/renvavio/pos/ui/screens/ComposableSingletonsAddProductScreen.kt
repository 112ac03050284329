/*
 * Holds the fixed parts of a product-entry form as composable lambdas in vals of a singleton
 * object, so each lambda is built once when the object initializes and every access returns that
 * same instance. None takes parameters or reads state, so each draws the same output every time it
 * runs. The parts are a white menu icon, grey hint texts for SKU, name and category, a blue
 * dropdown arrow, a blue note on required fields, and the save and cancel button contents. The two
 * button contents have a RowScope receiver, so they can only be invoked where a RowScope is
 * available.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every member is internal, so only code in the same module can read these lambdas.
 */
internal object ComposableSingletonsAddProductScreen {
    // Menu icon centred in a box
    internal val menuIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // The white tint assumes a dark background behind the icon, and the 22dp size fixes it
            // regardless of the Box.
            Icon(
                Icons.Default.Menu,
                contentDescription = "Menu",
                modifier = Modifier.size(22.dp),
                tint = Color.White
            )
        }
    }

    /**
     * The three placeholders share slate grey 0xFF94A3B8 at 12sp, so changing one alone makes the
     * hints look inconsistent.
     */
    internal val skuPlaceholder: @Composable () -> Unit = {
        Text("Contoh: IP15-128", color = Color(0xFF94A3B8), fontSize = 12.sp)
    }

    /**
     * Shows a sample product name as a hint.
     */
    internal val namePlaceholder: @Composable () -> Unit = {
        Text("Contoh: iPhone 15 128GB", color = Color(0xFF94A3B8), fontSize = 12.sp)
    }

    /**
     * The hint says a category can be picked or typed as a new one.
     */
    internal val categoryPlaceholder: @Composable () -> Unit = {
        Text("Pilih atau Ketik Baru...", color = Color(0xFF94A3B8), fontSize = 12.sp)
    }

    /**
     * Blue 0xFF0066FF is used here, unlike the grey hints.
     */
    internal val categoryDropdownIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowDropDown,
            contentDescription = "Dropdown",
            tint = Color(0xFF0066FF)
        )
    }

    // Info row explaining required fields and initial stock input
    internal val requiredFieldsNote: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription lets accessibility services skip this icon, since the text
            // beside it carries the meaning.
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color(0xFF1D4ED8)
            )
            // Keeps 8dp between icon and note text.
            Spacer(Modifier.width(8.dp))
            // The note says the asterisk marks required fields and that initial physical stock can
            // only be entered through the Inbound goods-receiving menu, so that it appears in
            // reports.
            Text(
                "Tanda bintang (*) wajib diisi. Stok fisik (kuantitas) awal hanya dapat diinput melalui menu Penerimaan Barang (Inbound) agar tercatat laporannya.",
                color = Color(0xFF1E40AF),
                fontSize = 11.sp,
                lineHeight = 15.sp
            )
        }
    }

    // Content of the save button
    internal val saveButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Save,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(6.dp))
        Text("Simpan Produk", fontSize = 13.5.sp, fontWeight = FontWeight.Black)
    }

    // Content of the cancel button
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Batal",
            color = Color(0xFF475569),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
