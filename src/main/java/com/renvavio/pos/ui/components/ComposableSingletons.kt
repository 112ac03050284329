/*
 * Stores six fixed pieces of composable UI as values, each built as a lambda once and reused
 * wherever it is passed as slot content. The first three take no receiver and draw their own
 * layout: a sync label row, an expiry warning banner and a centered lock icon. The last three have
 * a RowScope receiver, so they can only be invoked inside a Row scope, such as a content parameter
 * typed with that receiver; each emits a single styled Text. None of them read state or take
 * parameters, so every call draws the same output.
 */
package com.renvavio.pos.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletons {

    object AppDrawerKt {

        /**
         * Draws a compact padded row with a small tinted sync icon followed by the bold uppercase
         * SYNC label, spaced 4dp apart.
         */
        internal val syncRowLambda: @Composable () -> Unit = {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The content description gives screen readers a spoken label for the icon, since
                // the visible text alone is short.
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Sync,
                    contentDescription = "Sinkronisasi Data",
                    modifier = Modifier.size(14.dp),
                    tint = Color(0xFF38BDF8)
                )
                Text(
                    text = "SYNC",
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 0.5.sp
                )
            }
        }

        /**
         * Draws a warning row that says the store's active period has ended and invites a tap to
         * renew.
         */
        internal val expiredBannerLambda: @Composable () -> Unit = {
            Row(
                modifier = Modifier.padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The null content description marks this icon as decorative, so the two texts
                // beside it carry the whole message for accessibility.
                androidx.compose.material3.Icon(
                    Icons.Default.Warning, null,
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFFF87171)
                )
                // weight(1f) is available because this runs inside the Row's scope; the column
                // takes the width left after the 20dp icon and the 8dp gap, so long lines wrap
                // there.
                androidx.compose.foundation.layout.Column(modifier = Modifier.weight(1f)) {
                    Text("Masa Aktif Toko Telah Berakhir", color = Color(0xFFFCA5A5), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                    Text("Klik di sini untuk perpanjang langganan.", color = Color(0xFFFECACA), fontSize = 10.5.sp)
                }
            }
        }

        /**
         * Draws a 30dp red lock icon inside a Box that centers it.
         */
        internal val lockIconLambda: @Composable () -> Unit = {
            Box(contentAlignment = Alignment.Center) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = Color(0xFFEF4444)
                )
            }
        }

        /**
         * Called within the caller's RowScope, so this Text is laid out as a child of that row.
         */
        internal val renewButtonLambda: @Composable RowScope.() -> Unit = {
            Text("Perpanjang Langganan Sekarang", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }

        internal val contactCsLambda: @Composable RowScope.() -> Unit = {
            Text("💬 Hubungi CS via WhatsApp", color = Color(0xFF22C55E), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }

        internal val logoutButtonLambda: @Composable RowScope.() -> Unit = {
            Text("Ganti Akun / Logout", color = Color(0xFF94A3B8), fontSize = 12.sp)
        }
    }
}
