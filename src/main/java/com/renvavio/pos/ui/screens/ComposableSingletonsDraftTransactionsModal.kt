/*
 * Holds Compose content lambdas as values of an object, so each one is created once, on first
 * access to the object, and the same lambda is handed out every time. Lambdas with a RowScope
 * receiver can only be passed to row-scoped slots such as button content, while closeIcon and
 * previewCloseIcon take no receiver. The local and server icon sets have the same bodies.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.AccentRed

// Shared icon and button contents used by the draft transactions modal.
internal object ComposableSingletonsDraftTransactionsModal {
    /**
     * No size is set here, so the Icon's default size applies, unlike the 18 dp row icons; the
     * string is its content description.
     */
    internal val closeIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Close, "Tutup", tint = Color.White)
    }

    internal val localViewIcon: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Visibility, "Lihat", Modifier.size(18.dp), Color.White)
    }

    internal val localOpenIcon: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Edit, "Buka", Modifier.size(18.dp), Color.White)
    }

    /**
     * The delete icon takes the red AccentRed rather than white, so it is tinted
     * differently from the view and edit icons.
     */
    internal val localDeleteIcon: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.DeleteOutline, "Hapus", Modifier.size(18.dp), AccentRed)
    }

    /**
     * These server variants repeat the local ones exactly, so changing one set leaves the other
     * unchanged.
     */
    internal val serverViewIcon: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Visibility, "Lihat", Modifier.size(18.dp), Color.White)
    }

    internal val serverOpenIcon: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Edit, "Buka", Modifier.size(18.dp), Color.White)
    }

    internal val serverDeleteIcon: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.DeleteOutline, "Hapus", Modifier.size(18.dp), AccentRed)
    }

    /**
     * Has the same body as closeIcon but is a separate value.
     */
    internal val previewCloseIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Close, "Tutup", tint = Color.White)
    }

    /**
     * The content description is null because the Text beside it labels the button, and with no
     * tint the icon takes the surrounding content color.
     */
    internal val whatsAppButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Share, null, Modifier.size(18.dp))
      Spacer(Modifier.width(6.dp))
      Text("WA", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Uses the same layout as the WA content (18 dp icon, 6 dp gap, bold 14 sp label), so both
     * buttons line up when kept in step.
     */
    internal val printButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Print, null, Modifier.size(18.dp))
      Spacer(Modifier.width(6.dp))
      Text("Cetak Struk", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
