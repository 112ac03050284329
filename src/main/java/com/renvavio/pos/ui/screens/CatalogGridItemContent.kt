/*
 * Draws one product card for a lazy grid cell, using the grid index to read a ProductDto from
 * items. The card looks up that product's cart line in cartState to work out the stock it shows
 * and whether the product counts as out of stock. A tap does one of three things: it shows a
 * toast, it hands the product to the shared showImeiPickerProduct state, or it calls
 * viewModel.addToCart. Every index the grid passes must hold a ProductDto, or the cast throws.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.ui.viewmodel.CartItem
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat

// Catalog — kartu produk di grid; stok yang tampil dikurangi jumlah di keranjang
class CatalogGridItemContent(
    private val items: List<Any?>,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val cartState: State<List<CartItem>>,
    private val showImeiPickerProduct: MutableState<ProductDto?>,
    private val isGudang: Boolean,
    private val rupiahFormat: NumberFormat,
) : @Composable (LazyGridItemScope, Int) -> Unit by { _, index ->
    val product = items[index] as ProductDto
    /**
     * Only the first cart line with the same product id is counted, so any further lines for that
     * id do not lower the shown stock.
     */
    val cartItem = cartState.value.find { it.product.id == product.id }
    /**
     * When there is no cart line, the quantity is 0 and the shown stock equals product.stock.
     */
    val inCartQty = cartItem?.qty ?: 0
    /**
     * With stock 5 and 3 in the cart, the card shows 2. With 7 in the cart, max(0, -2) gives 0, so
     * the count never goes negative.
     */
    val shownStock = kotlin.math.max(0, product.stock - inCartQty)
    /**
     * A product whose own stock is zero or negative also ends up here as out of stock.
     */
    val isOutOfStock = shownStock <= 0
    // Produk HP dikenali dari flag IMEI, atau dari kategori / kata kunci pada nama bila punya IMEI
    val isImeiProduct = product.isImeiTracked || product.imeiList.isNotEmpty() && (
        product.categoryName?.contains("HP", ignoreCase = true) == true ||
        product.name.contains("Ultra", ignoreCase = true) ||
        product.name.contains("Pro", ignoreCase = true) ||
        product.name.contains("GB", ignoreCase = true))
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable {
                // The out-of-stock check runs first, so an IMEI product with no stock left gets
                // the toast and never reaches the picker.
                if (isOutOfStock) {
                    android.widget.Toast.makeText(context, "Stok barang habis", android.widget.Toast.LENGTH_SHORT).show()
                } else if (isImeiProduct) {
                    // Only IMEIs still in stock can be picked.
                    val imeiCount = product.imeiList.size
                    // Because && binds tighter than ||, an empty imeiList can only reach this
                    // branch when isImeiTracked is true.
                    if (imeiCount <= 0) {
                        android.widget.Toast.makeText(context, "Belum ada IMEI tersedia.", android.widget.Toast.LENGTH_SHORT).show()
                    } else {
                        // This path only passes the product on through shared state and adds
                        // nothing to the cart.
                        showImeiPickerProduct.value = product
                    }
                } else {
                    // The shown stock drops only after cartState holds the updated cart line.
                    viewModel.addToCart(product)
                }
            },
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 1.dp,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
    ) {
        Column {
            // The fixed 100dp image height keeps every card's text starting at the same offset.
            com.renvavio.pos.ui.components.RenvavioImageView(
                model = product.imageUrl,
                contentDescription = product.name,
                modifier = Modifier.fillMaxWidth().height(100.dp),
            )
            Column(modifier = Modifier.padding(8.dp)) {
                Text(
                    text = product.name,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    color = Color(0xFF111827),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "IDR " + rupiahFormat.format(product.sellingPrice),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF059669),
                )
                // The Int stock is converted because formatQty is called with a Double.
                val stockLabel = "Stok: " + formatQty(shownStock.toDouble())
                Text(
                    text = stockLabel,
                    fontSize = 9.sp,
                    color = if (isOutOfStock) Color(0xFFDC2626) else Color(0xFF4B5563),
                    fontWeight = if (isOutOfStock) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}
