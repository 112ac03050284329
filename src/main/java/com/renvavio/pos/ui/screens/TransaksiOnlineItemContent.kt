/*
 * Renders the shipping summary of one online transaction, with the courier and receipt number on
 * the left and a status badge on the right. The badge color comes from kategoriTab and is shared
 * with the label drawn inside it.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.TransaksiOnlineItemDto

@Composable
internal fun TransaksiOnlineItemContent(dto: TransaksiOnlineItemDto) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the courier group to the start and the badge to the end of the
        // full-width row, with both centered vertically.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ── KIRI: kurir + no resi ─────────────────────────────────
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative, so contentDescription is null and screen readers skip
                // it.
                Icon(
                    imageVector = Icons.Default.LocalShipping,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color(0xFF0066FF)
                )
                Spacer(Modifier.width(4.dp))
                // The courier is checked first. Kurir "K" with noResi "123" shows "K: 123", and
                // kurir "K" with a blank noResi shows "K: Belum ada resi". A blank kurir shows
                // "Belum input resi" even when noResi is set. Monospace keeps receipt digits
                // evenly spaced.
                Text(
                    text = if (dto.kurir.isNotBlank()) {
                        "${dto.kurir}: ${if (dto.noResi.isNotBlank()) dto.noResi else "Belum ada resi"}"
                    } else {
                        "Belum input resi"
                    },
                    color = Color(0xFF0F172A),
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Bold
                )
            }
            // ── KANAN: Status badge ───────────────────────────────────
            val statusColor = when (dto.kategoriTab) {
                "batal"   -> Color(0xFFEF4444)
                "dikirim" -> Color(0xFF0066FF)
                "selesai" -> Color(0xFF10B981)
                else      -> Color(0xFFF59E0B)
            }
            // The badge fill is the status color at 10% alpha, while the label gets the full
            // color. Any kategoriTab other than "batal", "dikirim" or "selesai" takes the fallback
            // color.
            Surface(shape = RoundedCornerShape(4.dp), color = statusColor.copy(alpha = 0.1f)) {
                TransaksiOnlineStatusLabel(dto, statusColor)
            }
        }
    }
}
