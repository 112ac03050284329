/*
 * Builds the card for one row of a lazy list of product groups. laporanBarangLarisItemContent
 * returns a per-index item lambda that looks up the group, decides whether it is expanded, draws
 * the bordered card and hands the inside to LaporanBarangLarisItemContent. Expansion lives in one
 * shared MutableState holding a product id: every row whose productId equals that value counts as
 * expanded, and the header click passes that state to toggleProduct. The card shows a rank badge,
 * the name, an optional SKU, a sold-quantity badge and omzet, plus modal and laba for superusers,
 * with the history panel only while expanded.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.TransaksiBarangGroupDto
import java.text.NumberFormat
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Returns a lambda rather than composing directly, so the caller can hand it to the lazy list
 * together with an item count. Each call reads items[index], so index must lie within items.
 * Reading expandedProductIdState.value during composition means a change to it recomposes the
 * rows, switching the matching border to blue and the rest to grey.
 */
internal fun laporanBarangLarisItemContent(
    items: List<TransaksiBarangGroupDto>,
    expandedProductIdState: MutableState<Int?>,
    isSuperuser: Boolean,
    rupiahFormat: NumberFormat,
    onNavigateToDetailNota: (Int) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val isExpanded = expandedProductIdState.value == item.productId
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        tonalElevation = 0.dp,
        border = BorderStroke(
            1.dp,
            if (isExpanded) Color(0xFF0066FF) else Color(0xFFE2E8F0)
        )
    ) {

        // A fresh holder is built on each composition and invoked at once with the trailing (). It
        // keeps nothing beyond its constructor values.
        LaporanBarangLarisItemContent(
            isExpanded = isExpanded,
            itm = item,
            expandedProductId = expandedProductIdState,
            index = index,
            isSuperuser = isSuperuser,
            rupiahFormat = rupiahFormat,
            onNavigateToDetailNota = onNavigateToDetailNota,
        )()
    }
}

/**
 * isExpanded is a value fixed when the holder is built. expandedProductId is the live shared
 * state, passed on so the click handler can act on it.
 */
class LaporanBarangLarisItemContent(
    private val isExpanded: Boolean,
    private val itm: TransaksiBarangGroupDto,
    private val expandedProductId: MutableState<Int?>,
    private val index: Int,
    private val isSuperuser: Boolean,
    private val rupiahFormat: NumberFormat,
    private val onNavigateToDetailNota: (Int) -> Unit
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The whole header row is the click target. The amount row below it is outside the
            // clickable area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Passes the expanded flag as it was read at composition time, together
                        // with itm and the shared state.
                        toggleProduct(isExpanded, itm, expandedProductId)
                    },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name column all leftover width, so the quantity badge and
                // arrow on the right keep their natural size.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The first three ranks get a highlighted badge
                    Surface(
                        modifier = Modifier.size(26.dp),
                        shape = CircleShape,
                        color = if (index < 3) {
                            // index is zero-based. Indices 0, 1 and 2 get this colour, and index 3
                            // onward falls to the grey below.
                            Color(0xFFFEF3C7)
                        } else {
                            Color(0xFFF1F5F9)
                        }
                    ) {
                        rankBadge(index)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = itm.produk,
                            color = Color(0xFF0F172A),
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Black
                        )
                        // Leaves out the SKU line when sku is empty, only whitespace, or exactly
                        // "-".
                        if (itm.sku.isNotBlank() && itm.sku != "-")
                            Text(
                                text = "SKU: ${itm.sku}",
                                color = Color(0xFF64748B),
                                fontSize = 10.sp,
                                fontFamily = FontFamily.Monospace
                            )
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Surface(
                        shape = RoundedCornerShape(50.dp),
                        color = Color(0xFFEFF6FF),
                        border = BorderStroke(1.dp, Color(0xFFBFDBFE))
                    ) {
                        soldQtyBadge(itm)
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    // The arrow points up when expanded and down when collapsed. With a null
                    // contentDescription it is treated as decorative.
                    Icon(
                        imageVector = if (isExpanded) {
                            Icons.Filled.KeyboardArrowUp
                        } else {
                            Icons.Filled.KeyboardArrowDown
                        },
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color(0xFF64748B)
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Modal and laba appear only for superusers. Other users get a 1 dp spacer, so
                // SpaceBetween still has two children and keeps the omzet text at the right edge
                // instead of the left.
                if (isSuperuser) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Amounts go through toLong() before formatting, so a fractional value
                        // loses its fraction toward zero. For example, a Double of 12500.75 prints
                        // as 12500, grouped by rupiahFormat.
                        Text(
                            text = "Modal: Rp ${rupiahFormat.format(itm.totalModal.toLong())}",
                            color = Color(0xFFDC2626),
                            fontSize = 10.5.sp
                        )
                        Text(
                            text = "Laba: Rp ${rupiahFormat.format(itm.totalLaba.toLong())}",
                            color = Color(0xFFD97706),
                            fontSize = 10.5.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                } else {
                    Spacer(modifier = Modifier.width(1.dp))
                }
                Text(
                    text = "Rp ${rupiahFormat.format(itm.totalOmzet.toLong())}",
                    color = Color(0xFF10B981),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Black
                )
            }
            // While collapsed, the panel is out of composition, and it animates in or out when
            // isExpanded changes. History entries are therefore built only for expanded rows.
            AnimatedVisibility(
                visible = isExpanded
            ) {
                ProductHistoryPanel(
                    itm,
                    onNavigateToDetailNota,
                    isSuperuser,
                    rupiahFormat
                )
            }
        }
    }
}
