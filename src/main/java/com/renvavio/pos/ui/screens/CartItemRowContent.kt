/*
 * Renders one cart line of the point-of-sale screen: the product name with its removable IMEI
 * chips and a delete button on top, then a quantity control and, outside the gudang mode, an
 * editable unit price with its subtotal underneath. Every change is sent to PosViewModel, either
 * by calling its methods or, for IMEI removal, by replacing the list in model.cart directly. The
 * row keeps only one piece of local state, the flag that switches the price between display and
 * edit mode. The values shown all come from the CartItem passed in.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.ui.components.PriceInputField
import com.renvavio.pos.ui.theme.SurfaceDark as SlateNavy
import com.renvavio.pos.ui.viewmodel.CartItem
import com.renvavio.pos.ui.viewmodel.PosViewModel

import java.text.NumberFormat

/**
 * The two flags pick the layout: isSerialized swaps the quantity steppers for a read-only badge,
 * and isGudang swaps the price block for a plain quantity line. FlowRow needs the
 * ExperimentalLayoutApi opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CartItemRowContent(
    model: PosViewModel,
    item: CartItem,
    isSerialized: Boolean,
    isGudang: Boolean,
    format: NumberFormat
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f lets the name column take the width left over, so the 34dp delete button
            // on the right keeps its size however long the name is.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // A long name wraps to a second line and is then cut with an ellipsis, so the card
                // height stays bounded.
                Text(
                    text = item.product.name,
                    color = Color(0xFF0F172A),
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // The chip area and its spacer are only composed when at least one IMEI is
                // selected, so an item without IMEIs gets no extra gap.
                if (item.selectedImeis.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    // Chips wrap onto new lines when the row is full, with 6dp between chips both
                    // across and down.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        item.selectedImeis.forEach { ime ->
                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = Color(0xFFF1F5F9),
                                border = BorderStroke(1.dp, Color(0xFFCBD5E1))
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.padding(start = 6.dp, top = 3.dp, end = 3.dp, bottom = 3.dp)
                                ) {
                                    Text(
                                        text = ime,
                                        fontSize = 10.sp,
                                        color = Color(0xFF0891B2),
                                        fontWeight = FontWeight.Bold
                                    )
                                    Spacer(Modifier.width(4.dp))
                                    // Removing a chip builds a new cart list rather than changing
                                    // the old one. It matches entries by product.id, so every
                                    // entry with this product id loses that IMEI, and filter drops
                                    // each copy of an equal string. syncStockStatus is called only
                                    // after the new list has been assigned.
                                    IconButton(
                                        onClick = {
                                            model.cart.value = model.cart.value.map {
                                                if (it.product.id == item.product.id) {
                                                    it.copy(selectedImeis = it.selectedImeis.filter { s -> s != ime })
                                                } else it
                                            }
                                            model.syncStockStatus()
                                        },
                                        modifier = Modifier.size(14.dp)
                                    ) {
                                        Icon(Icons.Default.Close, "Hapus IMEI", tint = Color(0xFF0891B2))
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.width(8.dp))

            // Tapping anywhere on the 34dp tile passes the whole CartItem to model.removeItem.
            Surface(
                modifier = Modifier
                    .size(34.dp)
                    .clickable { model.removeItem(item) },
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFFFEE2E2)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Close, "Hapus", tint = Color(0xFFE11D48), modifier = Modifier.size(18.dp))
                }
            }
        }

        Spacer(Modifier.height(10.dp))
        HorizontalDivider(color = Color(0xFFF8FAFC))
        Spacer(Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For serialized items the quantity is only shown here, with no steppers. It changes
            // only when IMEIs are removed through the chips above, or by other code.
            if (isSerialized) {
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = Color(0xFFF1F5F9),
                    border = BorderStroke(1.dp, Color(0xFFCBD5E1))
                ) {
                    Text(
                        text = "Keys: ${item.qty}",
                        fontSize = 10.5.sp,
                        color = Color(0xFF0891B2),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
                    )
                }
            } else {
                // Non-serialized items get a minus/value/plus stepper that calls changeQty with -1
                // or +1. Any lower limit, for example at qty 1, is left to the view model.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = Color(0xFFF8FAFC),
                    border = BorderStroke(1.dp, Color(0xFFCBD5E1))
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(2.dp)) {
                        IconButton(
                            onClick = { model.changeQty(item, -1) },
                            modifier = Modifier.size(26.dp)
                        ) {
                            Icon(Icons.Default.Remove, "Kurang", tint = SlateNavy, modifier = Modifier.size(16.dp))
                        }
                        Text(
                            text = item.qty.toString(),
                            color = SlateNavy,
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(horizontal = 4.dp)
                        )
                        IconButton(
                            onClick = { model.changeQty(item, 1) },
                            modifier = Modifier.size(26.dp)
                        ) {
                            Icon(Icons.Default.Add, "Tambah", tint = SlateNavy, modifier = Modifier.size(16.dp))
                        }
                    }
                }
            }

            // The right column aligns its children to the end, so the price, the edit field and
            // the subtotal line up on the right edge of the card.
            Column(horizontalAlignment = Alignment.End) {
                // In gudang mode only the quantity is shown, and the price, the price editor and
                // the subtotal are not composed at all.
                if (isGudang) {
                    Text(
                        text = "Qty: ${item.qty} Unit",
                        color = Color(0xFF64748B),
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.5.sp
                    )
                } else {
                    // The flag is remembered at this spot in the composition and starts as false.
                    // Because it lives inside the else branch, it is dropped and starts over as
                    // false whenever the row leaves and re-enters non-gudang mode.
                    val isEditingPrice = remember { mutableStateOf(false) }

                    // While editing, the field is bound straight to item.customPrice, so each
                    // change goes to updateCustomPrice at once rather than waiting for a confirm
                    // step.
                    if (isEditingPrice.value) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The IME action and the icon button next to it get separate action
                            // objects built from the same isEditingPrice holder, so both can
                            // change the flag that this branch reads.
                            PriceInputField(
                                value          = item.customPrice,
                                onValueChange  = { model.updateCustomPrice(item, it) },
                                modifier       = Modifier.width(135.dp).height(44.dp),
                                placeholder    = "0",
                                prefixText     = "Rp ",
                                textStyle      = TextStyle(
                                    fontWeight = FontWeight.Bold,
                                    fontSize   = 12.5.sp,
                                    color      = Color(0xFF10B981)
                                ),
                                onImeAction    = PriceEditDismissAction(isEditingPrice)
                            )
                            Spacer(Modifier.width(4.dp))
                            IconButton(
                                onClick = PriceEditCancelAction(isEditingPrice),
                                modifier = Modifier.size(30.dp)
                            ) {
                                // The button's icon is drawn by hand as two crossing diagonals
                                // inside a 14dp square, not taken from Icons.
                                androidx.compose.foundation.Canvas(modifier = Modifier.size(14.dp)) {
                                    // The stroke width is converted from dp to pixels with the
                                    // canvas density, so the line thickness looks the same on any
                                    // screen.
                                    val strokeWidth = 2.5.dp.toPx()
                                    val color = Color(0xFF2E7D32)
                                    // The first line runs from the bottom-left corner to the
                                    // top-right corner, and the second from the bottom-right to
                                    // the top-left.
                                    drawLine(
                                        color = color,
                                        start = Offset(0f, size.height),
                                        end = Offset(size.width, 0f),
                                        strokeWidth = strokeWidth
                                    )
                                    drawLine(
                                        color = color,
                                        start = Offset(size.width, size.height),
                                        end = Offset(0f, 0f),
                                        strokeWidth = strokeWidth
                                    )
                                }
                            }
                        }
                    } else {
                        // In display mode the whole pill is clickable. Clip comes before
                        // background and clickable, so both the fill and the touch ripple keep the
                        // 6dp rounded corners.
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(Color(0xFFF1F5F9))
                                .clickable(onClick = PriceEditStartAction(isEditingPrice))
                                .padding(horizontal = 6.dp, vertical = 3.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The "Rp " prefix is added here by hand, so the NumberFormat passed
                            // in is expected to give only the number, with no currency symbol.
                            Text(
                                text = "Rp ${format.format(item.customPrice)}",
                                color = Color(0xFF10B981),
                                fontWeight = FontWeight.Bold,
                                fontSize = 12.5.sp
                            )
                            Spacer(Modifier.width(4.dp))
                            Icon(Icons.Default.Edit, "Edit Harga", tint = Color(0xFF64748B), modifier = Modifier.size(12.dp))
                        }
                    }
                    Spacer(Modifier.height(2.dp))
                    // The subtotal is worked out at each recomposition from the unit price and the
                    // quantity, for example a price of 15000 and a qty of 3 give "Sub: Rp " plus
                    // 45000 formatted by the same NumberFormat.
                    Text(
                        text = "Sub: Rp ${format.format(item.customPrice * item.qty)}",
                        color = Color(0xFF64748B),
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}
