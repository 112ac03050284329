package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each val is built once, when the object is first used, so every caller gets the same lambda
 * instance. Compose can then treat these slot arguments as unchanged and skip recomposing them.
 */
object ComposableSingletons {
    /** Shared, state-free composable lambdas used by the tracking resi screen. */
    object TrackingResiScreenKt {
        val lambda501320799: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                // The icon stands alone, so it needs a content description for accessibility
                // services.
                Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu", modifier = Modifier.size(22.dp), tint = Color.White)
            }
        }

        /**
         * The RowScope receiver lets this run inside a Row-based slot. The Spacer's width then
         * puts horizontal space between the icon and the label.
         */
        val lambda1720353417: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Default.Key, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color(0xFF38BDF8))
            Spacer(Modifier.width(6.dp))
            Text(text = "Setting Token API", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }

        val lambda2031657522: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
            Spacer(Modifier.width(6.dp))
            Text(text = "Cek Bulk Resi Pesanan", color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }

        val lambda1080269418: @Composable () -> Unit = {
            Text(text = "Cari No. Resi, PO, atau Kurir...", color = Color(0xFF64748B), fontSize = 12.sp)
        }

        val lambda201255524: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White)
            Spacer(Modifier.width(6.dp))
            Text(text = "Lacak Update Terkini", fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        }

        val lambdaNeg492315821: @Composable RowScope.() -> Unit = {
            Text(text = "Kembali ke Dashboard", fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }

        val lambdaNeg1427519761: @Composable RowScope.() -> Unit = {
            Text(text = "Lihat Riwayat Ekspedisi", color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }

        /**
         * This matches lambda501320799 but is a separate instance. A lambda has no equals
         * override, so the two never compare equal.
         */
        val lambdaNeg1808925344: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu", modifier = Modifier.size(22.dp), tint = Color.White)
            }
        }

        val lambdaNeg1958339355: @Composable () -> Unit = {
            Text(text = "Selesai Diinput", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF166534), fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }

        val lambdaNeg1970221698: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                // A null contentDescription makes accessibility services skip this icon.
                Icon(imageVector = Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color(0xFF0066FF))
            }
        }

        val lambdaNeg1482491956: @Composable RowScope.() -> Unit = {
            Text(text = "Simpan Pengaturan", fontWeight = FontWeight.Bold)
        }

        val lambda2096414260: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }

        /**
         * This matches lambda2096414260, so editing one does not change the other.
         */
        val lambda1190808221: @Composable () -> Unit = {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }

        val lambda912476325: @Composable RowScope.() -> Unit = { Text(text = "Tutup", fontWeight = FontWeight.Bold) }
    }
}
