/*
 * Renders one product entry of a category best-seller report as Compose UI. The class holds the
 * product, a superuser flag and a caller-supplied number format, and calling the instance inside a
 * composable draws two rows. The first row shows the product name with a quantity badge, and the
 * second shows profit (when allowed) and revenue. Both amounts go through the same format.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.TransaksiKategoriProductDto

internal class LaporanKategoriLarisItemContent(
    private val prod: TransaksiKategoriProductDto,
    private val isSuperuser: Boolean,
    private val rupiahFormat: java.text.NumberFormat
) {
    /**
     * As an invoke operator, a caller can draw the entry by writing `item()` on an instance from
     * within its own composable content.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) gives the name all width the badge does not use, so a long name wraps
                // instead of pushing the badge off the right edge.
                Text(
                    text = prod.namaProduk,
                    color = Color(0xFF0F172A),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFFEFF6FF)
                ) {
                    // The badge receives the whole product and sits inside the tinted rounded
                    // Surface, which supplies its background.
                    LaporanKategoriLarisQtyBadge(prod)
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Profit is only shown to superusers; others get a spacer to keep the omzet right-aligned
                if (isSuperuser) {
                    // toLong() drops any fractional part before formatting, so a profit of 1500.9
                    // is shown as 1500.
                    androidx.compose.material3.Text(
                        text = "Laba: Rp ${rupiahFormat.format(prod.laba.toLong())}",
                        color = Color(0xFFD97706),
                        fontSize = 10.sp
                    )
                } else {
                    Spacer(modifier = Modifier.width(1.dp))
                }
                // Revenue is converted the same way, so its fractional part is also dropped before
                // it is shown.
                androidx.compose.material3.Text(
                    text = "Omzet: Rp ${rupiahFormat.format(prod.omzet.toLong())}",
                    color = Color(0xFF10B981),
                    fontWeight = FontWeight.Bold,
                    fontSize = 11.5.sp
                )
            }
        }
    }
}
