/*
 * Draws one expense as a row with details on the left and the amount and a delete button on the
 * right. The category badge is an image when a drawable exists for the category, or a text label
 * when it does not. Tapping delete only stores the item in the caller's expenseToDelete state, so
 * deleting is left to whatever code reads that state.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.ExpenseDto
import com.renvavio.pos.ui.theme.TextMuted

import java.text.NumberFormat

@Composable
fun ExpenseItemContent(
    item: ExpenseDto,
    rupiahFormat: NumberFormat,
    expenseToDelete: MutableState<ExpenseDto?>
) {
    Row(
        Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the details column all width left over after the right column takes its
        // natural size, so long descriptions wrap instead of pushing the amount off screen.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Category badge
                Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFFF1F5F9)) {
                    // A null drawable selects the text label. The else branch calls the lookup
                    // again and applies !!, which relies on it returning the same non-null id for
                    // the same kategori.
                    when (getExpenseBadgeDrawableRes(item.kategori)) {
                        null -> {
                            Text(
                                text = getExpenseBadgeLabel(item.kategori),
                                color = Color.Black,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Black,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                            )
                        }
                        else -> {
                            Image(
                                painter = painterResource(id = getExpenseBadgeDrawableRes(item.kategori)!!),
                                contentDescription = "Badge",
                                modifier = Modifier.height(20.dp),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }
                }
                // isNullOrBlank skips null, empty and whitespace-only account names. The spacer
                // sits inside this branch, so no gap is left when the name is hidden.
                if (!item.namaRekening.isNullOrBlank()) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "• ${item.namaRekening}",
                        color = Color(0xFF0284C7),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            // A null keterangan shows "-" so the line never appears empty.
            Text(item.keterangan ?: "-", color = Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(item.tanggal, color = TextMuted, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            // The minus sign and "Rp" prefix are fixed text. rupiahFormat supplies only the
            // number, so with a dot-grouping format a nominal of 150000 shows "- Rp 150.000".
            Text("- Rp ${rupiahFormat.format(item.nominal)}", color = Color(0xFFE11D48), fontSize = 14.sp, fontWeight = FontWeight.Black)
            // Setting the shared state to this item is the whole click action, and it replaces any
            // expense stored there before.
            IconButton(
                onClick = { expenseToDelete.value = item },
                modifier = Modifier.size(24.dp)
            ) {
                // The 16dp icon sits inside the 24dp button, which keeps the tap area larger than
                // the drawn glyph.
                Icon(Icons.Rounded.Delete, "Hapus", tint = TextMuted, modifier = Modifier.size(16.dp))
            }
        }
    }
}
