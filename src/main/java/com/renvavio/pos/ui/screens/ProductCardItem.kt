/*
 * Renders one product row of a lazy list as a rounded white card whose border colour marks whether
 * the product is selected. It hands the drawing of the card's inside to ProductCardContent. The
 * class holds the shared screen state given at construction. Each invoke call reads one element by
 * index and passes that product, plus all the shared state, down to the content.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.ProductDto
import java.text.NumberFormat

internal class ProductCardItem(
    private val items: List<*>,
    private val selectedProductIds: MutableState<Set<Int>>,
    private val isGudang: Boolean,
    private val isSuperuser: Boolean,
    private val showModalColumn: MutableState<Boolean>,
    private val rupiahFormat: NumberFormat,
    private val context: Context,
    private val draftProducts: SnapshotStateList<DraftProductItem>,
    private val detailInfoProductTarget: MutableState<ProductDto?>,
    private val editProductTarget: MutableState<ProductDto?>,
) {
    // Called from an items() lambda: a composable function type can't be a class's supertype at run time.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The list is untyped, so this cast throws ClassCastException if the element is not a
        // ProductDto, and index must lie within items' bounds.
        val p = items[index] as ProductDto
        // Reading selectedProductIds.value during composition makes this card recompose whenever
        // the selection set changes.
        val isSelected = p.id in selectedProductIds.value
        // Selected cards get a blue border and others a light grey one; the width stays 1.dp in
        // both cases, so only the colour changes.
        val borderCol = if (isSelected) Color(0xFF0066FF) else Color(0xFFDEE2E6)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 1.dp,
            border = BorderStroke(1.dp, borderCol),
        ) {
            // The content receives both the computed isSelected flag and the mutable
            // selectedProductIds holder itself.
            ProductCardContent(
                isGudang = isGudang,
                isSuperuser = isSuperuser,
                isSelected = isSelected,
                product = p,
                selectedProductIds = selectedProductIds,
                showModalColumn = showModalColumn,
                rupiahFormat = rupiahFormat,
                ctx = context,
                draftProducts = draftProducts,
                detailInfoProductTarget = detailInfoProductTarget,
                editProductTarget = editProductTarget,
            )
        }
    }
}
