/*
 * Holds fixed Compose UI fragments (icons, labels, badges, dialog texts and an empty-list block)
 * as lambda-valued properties, each built once when the object is first used and then handed to
 * composables as slot content. They keep no state and take no inputs, so they can be read in any
 * order. Their receiver types decide where each can go. Plain lambdas fit any composable slot,
 * RowScope lambdas fit Row-scoped content such as Material3 button bodies, and LazyItemScope
 * lambdas fit only inside a lazy list item. Every color is an opaque ARGB hex literal.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared composable content used by the notification screen (icons, labels and dialog texts).
 */
internal object ComposableSingletonsNotifikasiScreen {

    /**
     * No size or tint is given, so Icon falls back to its default size and takes its tint from the
     * surrounding content color.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
    }

    /**
     * The RowScope receiver is not used in the body, but it limits where this can be placed to
     * Row-scoped content. No color is set, so the text follows the enclosing content color.
     */
    val backToDashboardText: @Composable RowScope.() -> Unit = {
        Text("Kembali ke Dashboard", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The tint is fixed to white rather than inherited, so the icon is visible only on a
     * background that contrasts with white.
     */
    val menuIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                Icons.Default.Menu,
                contentDescription = "Menu",
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
        }
    }

    /**
     * This uses the same green as markReadIcon, but it is sized 17 dp to match the other toolbar
     * icons, where markReadIcon is 16 dp.
     */
    val markAllReadIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.DoneAll,
            contentDescription = "Tandai Semua Dibaca",
            modifier = Modifier.size(17.dp),
            tint = Color(0xFF10B981)
        )
    }

    /**
     * Same icon and red tint as the per-item delete in deleteIcon, but 17 dp instead of 16
     * dp.
     */
    val clearAllIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.DeleteOutline,
            contentDescription = "Bersihkan Semua",
            modifier = Modifier.size(17.dp),
            tint = Color(0xFFEF4444)
        )
    }

    /**
     * This blue is also used by the announcementsHeader icon and the detailAndPayButtonContent
     * icon.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Refresh,
            contentDescription = "Refresh",
            modifier = Modifier.size(17.dp),
            tint = Color(0xFF0066FF)
        )
    }

    /**
     * The LazyItemScope receiver means this can only be passed as the content of a lazy list item.
     */
    val announcementsHeader: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription leaves this icon out of accessibility output, and the Text
            // beside it carries the meaning.
            Icon(
                Icons.Default.Campaign,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color(0xFF0066FF)
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "Pesan & Pengumuman / Info",
                color = Color(0xFF0F172A),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * Same label and colors as detailInfoBadge. Only the font size differs: 10 sp here, 11 sp
     * there.
     */
    val cardInfoBadge: @Composable () -> Unit = {
        Text(
            "\uD83D\uDCE2 Info",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color(0xFF0284C7),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The 16 dp size pairs with deleteIcon so the two per-item actions match.
     */
    val markReadIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Check,
            contentDescription = "Tandai Dibaca",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF10B981)
        )
    }

    /**
     * This one is labeled for accessibility, while the same icon in deleteButtonContent has a null
     * description because visible text follows it.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.DeleteOutline,
            contentDescription = "Hapus",
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFEF4444)
        )
    }

    /**
     * No background is drawn here, so the padding only spaces the text inside whatever surface
     * wraps it. The red is darker than the delete red.
     */
    val dueBadge: @Composable () -> Unit = {
        Text(
            "Jatuh Tempo",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color(0xFFDC2626),
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The icon's blue tint is fixed, but the text has no color, so it follows the content color of
     * the button it sits in.
     */
    val detailAndPayButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.ReceiptLong,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = Color(0xFF0066FF)
        )
        Spacer(Modifier.width(4.dp))
        Text("Detail & Lunasi", fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Both the icon and the text are fixed to white, unlike detailAndPayButtonContent where the
     * text inherits its color. It assumes a dark or colored button.
     */
    val sendWhatsAppButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.Chat,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(4.dp))
        Text("Kirim WA", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * fillMaxWidth makes CenterHorizontally center the children across the whole list width
     * instead of within the widest child.
     */
    val emptyState: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                Icons.Default.NotificationsNone,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = Color(0xFF94A3B8)
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "Tidak ada notifikasi saat ini",
                color = Color(0xFF64748B),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The column only centers the text block as a whole. TextAlign.Center also centers
            // each line when this longer sentence wraps.
            Text(
                "Semua pengumuman dan peringatan sistem akan muncul di sini.",
                color = Color(0xFF94A3B8),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * The label text is duplicated from cardInfoBadge, so a change to one label must be copied to
     * the other by hand.
     */
    val detailInfoBadge: @Composable () -> Unit = {
        Text(
            "\uD83D\uDCE2 Info",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color(0xFF0284C7),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The size is left at the default while the tint is fixed to the same slate gray as the
     * empty-state title.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Tutup", tint = Color(0xFF64748B))
    }

    /**
     * The 16 dp icon matches deleteIcon's size, but it is tinted white and undescribed because the
     * "Hapus" text beside it gives the meaning.
     */
    val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.DeleteOutline,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(4.dp))
        Text("Hapus", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * This uses the same size and weight as the text in deleteButtonContent, so two buttons placed
     * side by side match.
     */
    val closeButtonText: @Composable RowScope.() -> Unit = {
        Text("Tutup", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * At 32 dp this is about twice the size of the toolbar clear-all icon, with the same red and a
     * different glyph.
     */
    val clearAllDialogIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.DeleteSweep,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Color(0xFFEF4444)
        )
    }

    /**
     * This is typed as a plain lambda, which fits title-style slots such as those of Material3
     * AlertDialog.
     */
    val clearAllDialogTitle: @Composable () -> Unit = {
        Text("Bersihkan Semua Notifikasi?", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * No style is given, so the text takes whatever text style the enclosing slot provides.
     */
    val clearAllDialogText: @Composable () -> Unit = {
        Text("Semua pesan dan riwayat pengumuman di kotak masuk akan dihapus secara permanen.")
    }

    /**
     * The RowScope receiver fits TextButton or Button content. Bold sets the confirm action apart
     * from cancelText.
     */
    val confirmClearText: @Composable RowScope.() -> Unit = {
        Text("Ya, Bersihkan", fontWeight = FontWeight.Bold)
    }

    /**
     * This is left unstyled, so it inherits the button's defaults and reads as the secondary
     * choice.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        Text("Batal")
    }
}
