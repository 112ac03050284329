/*
 * Holds reusable Compose UI fragments as lambda values inside singleton objects: icons, labels,
 * hint cards, button rows and list items. Each fragment is built once, and the same instance is
 * handed to a slot parameter on every call. The top-level members cover Bluetooth printer and
 * paper-size text. The LaporanBarangLarisScreen and TrackingResiScreen objects group the fragments
 * for those two screens. None of the lambdas reads or writes state. Two of them compose other
 * members of the same object, and they read those properties only when invoked.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Key
import androidx.compose.ui.text.style.TextOverflow
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted

/**
 * A Kotlin object is initialized once, on first access, so every read of these properties returns
 * the same lambda instance. A composable receiving one therefore sees an unchanged argument across
 * recompositions.
 */
object ComposableSingletons {
  /**
   * The centered Box keeps the 18.dp icon in the middle when the hosting slot is larger than the
   * icon.
   */
  internal val refreshIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      // Positional arguments map in order to imageVector, contentDescription, modifier and tint.
      // The description is the label exposed to accessibility services.
      Icon(Icons.Default.Refresh, "Refresh", Modifier.size(18.dp), Color(0xFF0066FF))
    }
  }
  /**
   * Takes no parameters, so it fits any slot typed () -> Unit.
   */
  internal val paperSize58mmLabel: @Composable () -> Unit = {
    Text("58mm (Standar Portable)")
  }
  internal val paperSize80mmLabel: @Composable () -> Unit = {
    Text("80mm (Desktop)")
  }
  /**
   * Two stacked texts sit inside 14.dp padding. The first states that no paired printer exists,
   * and the second gives pairing steps and says to return and press refresh.
   */
  internal val noPairedPrintersHint: @Composable () -> Unit = {
    Column(Modifier.padding(14.dp)) {
      Text(
        "Belum ada printer bluetooth yang dipasangkan (paired) di HP Anda.",
        color = Color(0xFF92400E),
        fontSize = 12.5.sp
      )
      Spacer(Modifier.height(6.dp))
      Text(
        "\ud83d\udca1 Buka Pengaturan Bluetooth HP \u2794 Sambungkan/Pair printer (PIN: 0000 atau 1234) \u2794 Kembali ke sini & tekan tombol refresh di kanan atas.",
        color = Color(0xFFB45309),
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Medium
      )
    }
  }
  /**
   * White bold text with padding but no background of its own, so it depends on the caller's
   * container for contrast.
   */
  internal val activeBadge: @Composable () -> Unit = {
    Text(
      "Aktif ✓",
      Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
      color = Color.White,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

    /**
     * Members here are internal, so they are reachable only from the same module.
     */
    object LaporanBarangLarisScreen {

        internal val menuIcon: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                androidx.compose.material3.Icon(
                    androidx.compose.material.icons.Icons.Default.Menu,
                    "Menu",
                    androidx.compose.ui.Modifier.size(22.dp),
                    androidx.compose.ui.graphics.Color.White
                )
            }
        }

        // ── Access denied card (scaffold body) ────────────────────────────────
        internal val accessDenied: @Composable () -> Unit = {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null contentDescription marks the lock icon as decorative, because the heading
                // below carries the meaning.
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = DangerRed
                )
                // The spacers put 12.dp between the icon and the heading, and 6.dp between the
                // heading and the message.
                Spacer(Modifier.height(12.dp))
                Text(
                    "Akses Terbatas",
                    color = TextDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(6.dp))
                // Center alignment matters for this message because it can wrap onto several lines
                // within the card width.
                Text(
                    "Role Gudang tidak memiliki izin untuk membuka Laporan Penjualan Barang Terlaris.",
                    color = TextMuted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        /**
         * Applies the received inner padding before the background. The light background and the
         * centered card therefore start inside the host's bars rather than under them.
         */
        internal val scaffoldContent: @Composable (PaddingValues) -> Unit = { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(LightBg),
                contentAlignment = Alignment.Center
            ) {
                // accessDenied is read when this lambda runs, not when the object is built, so the
                // order in which the two properties are declared does not matter. Padding before
                // fillMaxWidth leaves a 24.dp margin on each side of the card.
                Surface(
                    modifier = Modifier
                        .padding(24.dp)
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor),
                    content = accessDenied
                )
            }
        }

        internal val menuIconBox: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                androidx.compose.material3.Icon(
                    androidx.compose.material.icons.Icons.Default.Menu,
                    "Menu",
                    androidx.compose.ui.Modifier.size(22.dp),
                    androidx.compose.ui.graphics.Color.White
                )
            }
        }

        /**
         * No modifier is passed, so this icon uses Icon's default size instead of the 18.dp used
         * by the top-level refreshIcon.
         */
        internal val refreshIcon: @Composable () -> Unit = {
            androidx.compose.material3.Icon(
                androidx.compose.material.icons.Icons.Default.Refresh,
                "Refresh",
                tint = androidx.compose.ui.graphics.Color(0xFF0066FF)
            )
        }

        // ── Search field slot lambdas ─────────────────────────────────────────

        internal val searchPlaceholder: @Composable () -> Unit = {
            Text("Cari Nama Produk atau SKU...", fontSize = 11.5.sp)
        }

        /**
         * The search glyph is 18.dp in slate gray. Its description is null because the placeholder
         * text already names the field.
         */
        internal val searchIcon: @Composable () -> Unit = {
            Icon(Icons.Default.Search, null, Modifier.size(18.dp), Color(0xFF64748B))
        }

        /**
         * No tint is given, so the clear glyph takes Icon's default tint from the current content
         * color.
         */
        internal val clearIcon: @Composable () -> Unit = {
            Icon(Icons.Default.Clear, null, Modifier.size(16.dp))
        }

        // ── LazyList item lambdas ─────────────────────────────────────────────

        internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp),
                contentAlignment = Alignment.Center
            ) {
                // The full-width, 150.dp-tall box gives the spinner a fixed area in the list
                // instead of a collapsed row.
                CircularProgressIndicator(color = Color(0xFF0066FF))
            }
        }

        /**
         * Stacks the icon, an 8.dp gap and a bold message, centered within 30.dp padding.
         * emptyStateItem below uses it as Surface content.
         */
        internal val emptyStateContent: @Composable () -> Unit = {
            Column(
                modifier = Modifier.padding(30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Default.Inbox, null, Modifier.size(40.dp), Color(0xFF94A3B8))
                Spacer(Modifier.height(8.dp))
                Text(
                    "Tidak ada data penjualan barang pada periode ini.",
                    color = TextDark,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        /**
         * The LazyItemScope receiver lets this value be passed directly as the content of a
         * LazyListScope item call. The card spans the full width with 14.dp corners and a 1.dp
         * border.
         */
        internal val emptyStateItem: @Composable LazyItemScope.() -> Unit = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = Color.White,
                border = BorderStroke(1.dp, BorderColor),
                content = emptyStateContent
            )
        }
    }

    /** Shared, state-free composable lambdas used by the tracking resi screen. */
    object TrackingResiScreen {
        /**
         * Public, unlike the internal members of LaporanBarangLarisScreen, so code outside the
         * module can read it too.
         */
        val menuIcon: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu", modifier = Modifier.size(22.dp), tint = Color.White)
            }
        }

        /**
         * The RowScope receiver matches a Material3 Button's content slot, which lays its children
         * out horizontally: icon, 6.dp spacer, then label.
         */
        val tokenSettingsButtonContent: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Default.Key, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color(0xFF38BDF8))
            Spacer(Modifier.width(6.dp))
            Text(text = "Setting Token API", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }

        /**
         * The label is capped at one line with an ellipsis, so a narrow button truncates the text
         * instead of growing taller.
         */
        val bulkCheckButtonContent: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
            Spacer(Modifier.width(6.dp))
            Text(text = "Cek Bulk Resi Pesanan", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }

        /**
         * The muted color is set explicitly, so the placeholder does not take the text field's own
         * placeholder color.
         */
        val searchPlaceholder: @Composable () -> Unit = {
            Text(text = "Cari No. Resi, PO, atau Kurir...", color = TextMuted, fontSize = 12.sp)
        }

        /**
         * Only the icon sets a white tint. The label has no color argument, so it follows the
         * content color of the hosting button.
         */
        val trackUpdateButtonContent: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White)
            Spacer(Modifier.width(6.dp))
            Text(text = "Lacak Update Terkini", fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        }

        val backToDashboardText: @Composable RowScope.() -> Unit = {
            Text(text = "Kembali ke Dashboard", fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }

        /**
         * Unlike backToDashboardText, this sets its own slate color and so ignores the button's
         * content color.
         */
        val shippingHistoryText: @Composable RowScope.() -> Unit = {
            Text(text = "Lihat Riwayat Ekspedisi", color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }

        /**
         * This matches menuIcon but is a separate instance. A lambda has no equals
         * override, so the two never compare equal.
         */
        val menuIconCopy: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu", modifier = Modifier.size(22.dp), tint = Color.White)
            }
        }

        /**
         * Green bold 10.sp text with small padding, which leaves room around the text for any
         * background the caller draws.
         */
        val inputDoneBadge: @Composable () -> Unit = {
            Text(text = "Selesai Diinput", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF166534), fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }

        /**
         * The 32.dp lock is tinted blue and is decorative, since its description is null.
         */
        val lockIcon: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color(0xFF0066FF))
            }
        }

        val saveSettingsText: @Composable RowScope.() -> Unit = {
            Text(text = "Simpan Pengaturan", fontWeight = FontWeight.Bold)
        }

        /**
         * Neither size nor tint is given, so both come from Icon's defaults and the current
         * content color.
         */
        val closeIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }

        /**
         * This matches closeIcon, so editing one does not change the other.
         */
        val closeIconCopy: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }

        /**
         * A bold label used as button content. Like saveSettingsText, it leaves its color to the
         * button.
         */
        val closeButtonText: @Composable RowScope.() -> Unit = { Text(text = "Tutup", fontWeight = FontWeight.Bold) }
    }
}
