/*
 * Holds fixed composable lambdas that fill the slots of a stock and IMEI report screen: toolbar
 * icons, the print button label, the search field's placeholder and icons, a loading row, an
 * empty-stock card and a legend row. Each is a top-level val, so its lambda is built once when the
 * file's values initialize, and callers share that one instance. None of them keeps state; they
 * only draw. Two are LazyItemScope extensions, so they fit only where a lazy list item is
 * expected, and two of them draw other vals from this file inside a Surface.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The Box centers the 22dp icon in whatever space the slot gives it; in a 48dp button, for
 * example, that leaves 13dp of space on each side.
 */
val menuIcon: @androidx.compose.runtime.Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "Menu",
            tint = Color.White,
            modifier = Modifier.size(22.dp)
        )
    }
}

/**
 * No size modifier is set, so Icon uses its default Material size of 24dp.
 */
val refreshIcon: @androidx.compose.runtime.Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Refresh",
        tint = Color(0xFF0066FF)
    )
}

/**
 * As a RowScope extension this can be passed only where Row content is expected, such as a button
 * body; the 15dp icon, a 4dp gap and the bold label sit side by side.
 */
val printButtonContent: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Print,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = Color.White
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
        text = "Cetak Opname",
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

val searchPlaceholderText: @androidx.compose.runtime.Composable () -> Unit = {
    Text(
        text = "Cari Produk, SKU, atau IMEI...",
        fontSize = 11.5.sp
    )
}

/**
 * The description is null, so accessibility services get no label for this icon.
 */
val searchIcon: @androidx.compose.runtime.Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = Color(0xFF64748B)
    )
}

/**
 * The icon is passed positionally and its description is null, so it has no spoken label; no tint
 * is given, so it takes the current content color.
 */
val clearIcon: @androidx.compose.runtime.Composable () -> Unit = {
    Icon(
        Icons.Default.Clear,
        null,
        modifier = Modifier.size(16.dp)
    )
}

/**
 * The fixed 150dp height keeps the list at a stable size while data loads, and the spinner is
 * centered in it.
 */
val loadingItem:
        @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit =
    {
        Box(modifier = Modifier.fillMaxWidth().height(150.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFF0066FF))
        }
    }

/**
 * No width is set, so this column is sized by its parent; here that parent is the card in
 * emptyStateSurface.
 */
val emptyStateContent: @androidx.compose.runtime.Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Icon(
            imageVector = Icons.Default.Inbox,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = Color(0xFF94A3B8)
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = "Gudang Kosong. Tidak ada stok tersedia.",
            color = Color(0xFF0F172A),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Builds a full-width white card with 14dp corners and a 1dp light border, then draws the
 * empty-stock message inside it.
 */
val emptyStateSurface:
        @androidx.compose.runtime.Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit =
    {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {

            emptyStateContent()

        }
    }

// Intentionally renders nothing
val placeholderEmpty: @androidx.compose.runtime.Composable () -> Unit = {

}

// Empty box content; only the border is drawn
val stockBadgeSurfaceContent: @androidx.compose.runtime.Composable () -> Unit = {

}

/**
 * A legend entry: an outlined square followed by its label, with 10dp side padding and 8dp top and
 * bottom padding.
 */
val stockBadgeRow: @androidx.compose.runtime.Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The 14dp square gets a 1.5dp dark border and has no content inside it, so only its
        // outline shows.
        Surface(
            modifier = Modifier
                .size(14.dp),
            shape = RoundedCornerShape(3.dp),
            color = Color.White,
            border = BorderStroke(1.5.dp, Color(0xFF0F172A))
        ) {

            stockBadgeSurfaceContent()

        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Stok Standar (Hitung Fisik)",
            color = Color(0xFF64748B),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
