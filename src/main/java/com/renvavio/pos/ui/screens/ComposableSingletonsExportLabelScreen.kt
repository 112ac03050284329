/*
 * Holds fixed composable lambdas as object fields, so each is built once and the same instance can
 * be passed to any slot that takes it. Three are icon slots that center a 22 dp Icon in a Box. The
 * other three are RowScope button contents, each laid out as a small icon, a fixed-width Spacer,
 * then a bold Text. None reads state or parameters, so their output never changes.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.TableView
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
 * Static composable lambdas used by `ExportLabelScreen.kt`.
 */
object ComposableSingletonsExportLabelScreen {

    /**
     * This is the only icon here with a content description, so accessibility services announce
     * it, while the other icons are treated as decorative.
     */
    internal val menuIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.Menu,
                contentDescription = "Menu",
                modifier = Modifier.size(size = 22.dp),
                tint = Color.White
            )
        }
    }

    /**
     * The RowScope receiver means this must be passed to a Row-based slot, such as a button's
     * content. Icon and text share one tint so they read as one control, and the icon's null
     * description leaves the Text as the spoken label.
     */
    internal val backButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            modifier = Modifier.size(size = 14.dp),
            tint = Color(0xFF475569)
        )
        Spacer(modifier = Modifier.width(width = 3.dp))
        Text(
            text = "Kembali",
            color = Color(0xFF475569),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This uses the same centered 22 dp Box layout as menuIcon, but its icon has a null
     * description and a different tint.
     */
    internal val excelIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.TableView,
                contentDescription = null,
                modifier = Modifier.size(size = 22.dp),
                tint = Color(0xFF166534)
            )
        }
    }

    /**
     * The Text sets no color, so it takes the content color from the enclosing button, while the
     * icon is fixed white. The 18 dp icon and 8 dp gap are larger than the back button's 14 dp and
     * 3 dp.
     */
    internal val downloadButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null,
            modifier = Modifier.size(size = 18.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(width = 8.dp))
        Text(
            text = "DOWNLOAD / SHARE EXCEL (.XLS)",
            fontSize = 13.sp,
            fontWeight = FontWeight.Black
        )
    }

    /**
     * This is the third icon slot with the same layout; only the vector and the tint differ.
     */
    internal val stickerIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.QrCode2,
                contentDescription = null,
                modifier = Modifier.size(size = 22.dp),
                tint = Color(0xFF0066FF)
            )
        }
    }

    /**
     * This matches downloadButtonContent in icon size, gap, font size and weight, so the two
     * action buttons look alike. Its text likewise inherits the button's content color.
     */
    internal val printButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Print,
            contentDescription = null,
            modifier = Modifier.size(size = 18.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(width = 8.dp))
        Text(
            text = "CETAK STIKER THERMAL",
            fontSize = 13.sp,
            fontWeight = FontWeight.Black
        )
    }
}
