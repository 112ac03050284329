package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.ProductDto
import java.text.NumberFormat

/**
 * Body of one product card: selection box, name, SKU and category, prices by role, stock, and the
 * detail / edit / draft actions.
 */
@Composable
internal fun ProductCardContent(
    isGudang: Boolean,
    isSuperuser: Boolean,
    isSelected: Boolean,
    product: ProductDto,
    selectedProductIds: MutableState<Set<Int>>,
    showModalColumn: MutableState<Boolean>,
    rupiahFormat: NumberFormat,
    ctx: Context,
    draftProducts: SnapshotStateList<DraftProductItem>,
    detailInfoProductTarget: MutableState<ProductDto?>,
    editProductTarget: MutableState<ProductDto?>,
) {
    val edit = remember(product) { SetEditProductTarget(product, editProductTarget) }
    Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = isSelected,
            onCheckedChange = { on ->
                selectedProductIds.value = if (on) selectedProductIds.value + product.id else selectedProductIds.value - product.id
            },
            colors = CheckboxDefaults.colors(checkedColor = Color(0xFF0066FF))
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(product.name, color = Color(0xFF0F172A), fontSize = 13.5.sp, fontWeight = FontWeight.Black)
            Text(
                "${product.barcode} • ${product.categoryName ?: "UMUM"}",
                color = Color(0xFF64748B),
                fontSize = 10.5.sp,
                fontFamily = FontFamily.Monospace
            )
            // Gudang works with quantities only, so prices stay hidden.
            if (!isGudang) {
                Text("Rp ${rupiahFormat.format(product.sellingPrice.toLong())}", color = Color(0xFF10B981), fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
            }
            if (isSuperuser && showModalColumn.value) {
                Text("Modal: Rp ${rupiahFormat.format(product.purchaseCost.toLong())}", color = Color(0xFF475569), fontSize = 10.5.sp)
            }
            Text(
                "Stok: ${product.stock}" + if (product.isImeiTracked) " • IMEI" else "",
                color = if (product.stock <= 0) Color(0xFFEF4444) else Color(0xFF475569),
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(0.dp)) {
            TextButton(onClick = { detailInfoProductTarget.value = product }) { Text("Detail", fontSize = 11.sp) }
            TextButton(onClick = edit) { Text("Edit", fontSize = 11.sp) }
            TextButton(onClick = {
                draftProducts.add(DraftProductItem(sku = "", name = product.name, category = product.categoryName ?: "UMUM", price = product.sellingPrice, isImei = product.isImeiTracked))
                Toast.makeText(ctx, "Draft produk dari '${product.name}' dibuat!", Toast.LENGTH_SHORT).show()
            }) { Text("Draft", fontSize = 11.sp) }
        }
    }
}
