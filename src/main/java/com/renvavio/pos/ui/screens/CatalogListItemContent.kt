/*
 * Draws one cart row in a lazy list. Each list item is not a cart line but a Number index into
 * cartState.value, and that index is also passed to viewModel.setQty. The row shows the product
 * name, the unit price, up to two IMEIs, a quantity stepper and the line total. Removing the row
 * and stepping the quantity both go through setQty, so the view model decides what a given
 * quantity means. When isGudang is set, the stepper shows lock icons and its taps do nothing.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.viewmodel.CartItem
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat

// Catalog — baris keranjang; item daftar berisi indeks ke keranjang
class CatalogListItemContent(
    private val items: List<Any?>,
    private val cartState: State<List<CartItem>>,
    private val viewModel: PosViewModel,
    private val isGudang: Boolean,
    private val rupiahFormat: NumberFormat,
) : @Composable (LazyItemScope, Int) -> Unit by { _, index ->
    val ci = (items[index] as Number).toInt()
    /**
     * The index must be valid for the current cart. If the cart shrank after items was built, this
     * lookup throws.
     */
    val item = cartState.value[ci]
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFF8FAFC),
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Text(
                    text = item.product.name,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Removal reuses setQty with 0.0 rather than a separate call, so the result
                // depends on how the view model treats a zero quantity.
                IconButton(
                    onClick = { viewModel.setQty(ci, 0.0) },
                    modifier = Modifier.size(20.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Hapus",
                        modifier = Modifier.size(12.dp),
                        tint = Color(0xFFEF4444),
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column {
                    // This uses customPrice rather than the product's selling price, so a changed
                    // price appears here and in the line total.
                    Text(
                        text = "IDR " + rupiahFormat.format(item.customPrice),
                        fontSize = 9.sp,
                        color = Color(0xFF6B7280),
                    )
                    // With three IMEIs A, B and C, the text reads "IMEI(s): A, B". It is kept to
                    // one line and cut with an ellipsis.
                    if (item.selectedImeis.isNotEmpty()) {
                        Text(
                            text = "IMEI(s): " + item.selectedImeis.take(2).joinToString(", "),
                            fontSize = 7.sp,
                            color = Color(0xFF2563EB),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // In gudang mode the pill is red-tinted with red icons and no border.
                    // Otherwise it is white with blue icons and a grey border.
                    val pillColor = if (isGudang) Color(0xFFFEE2E2) else Color.White
                    val textColor = if (isGudang) Color(0xFFEF4444) else Color(0xFF3B82F6)
                    Surface(
                        shape = CircleShape,
                        color = pillColor,
                        border = if (isGudang) null else BorderStroke(1.dp, Color(0xFFE5E7EB)),
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The 7dp icon is itself the click target, because the stepper has no
                            // separate buttons.
                            Icon(
                                imageVector = if (isGudang) Icons.Default.Lock else Icons.Default.Remove,
                                contentDescription = "Kurang",
                                modifier = Modifier.size(7.dp).clickable {
                                    // The new quantity is based on item.qty as read in this
                                    // composition. At qty 1 this sends 0.0, the same value the
                                    // close button sends.
                                    if (!isGudang) viewModel.setQty(ci, item.qty - 1.0)
                                },
                                tint = textColor,
                            )
                            // The real quantity in every mode, the one the line total below uses.
                            Text(
                                text = formatQty(item.qty.toDouble()),
                                fontSize = 7.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 4.dp),
                            )
                            // Incrementing has no upper bound here, so any stock limit is left to
                            // setQty.
                            Icon(
                                imageVector = if (isGudang) Icons.Default.Lock else Icons.Default.Add,
                                contentDescription = "Tambah",
                                modifier = Modifier.size(7.dp).clickable {
                                    if (!isGudang) viewModel.setQty(ci, item.qty + 1.0)
                                },
                                tint = textColor,
                            )
                        }
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    // With qty 2 and customPrice 15000, this formats 30000. The total is computed
                    // on the spot rather than read from the cart line.
                    Text(
                        text = "IDR " + rupiahFormat.format(item.qty * item.customPrice),
                        fontSize = 8.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.End,
                    )
                }
            }
        }
    }
}
