/*
 * Renders one category chip of a lazy list. The chip shows how many products belong to that
 * category and is highlighted when it matches the current filter. Clicking it runs a handler built
 * from the filter and dialog states. Each invoke call reads one category name from items by index.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.ProductDto

internal class ProductCategoryItem(
    private val items: List<*>,
    private val products: State<List<ProductDto>>,
    private val selectedCategoryFilter: MutableState<String>,
    private val showCategoryFilterDialog: MutableState<Boolean>,
) {
    // Called from an items() lambda: a composable function type can't be a class's supertype at run time.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The element must be a String; any other type throws ClassCastException.
        val key = items[index] as String
        // Matching ignores case, so for key "food" products in "Food" and "FOOD" both count.
        // Reading products.value makes the chip recompose when the list changes.
        val qty = products.value.count { it.categoryName.equals(key, ignoreCase = true) }
        // This check ignores case too, so a filter of "FOOD" highlights the "food" chip.
        val sel = selectedCategoryFilter.value.equals(key, ignoreCase = true)
        // Keyed only on the category, so the handler is rebuilt only when this slot shows a
        // different category. A new pair of state holders alone would not rebuild it.
        val pick = remember(key) {
            SelectCategoryFilter(
                cat = key,
                selectedCategoryFilter = selectedCategoryFilter,
                showCategoryFilterDialog = showCategoryFilterDialog,
            )
        }
        // A selected chip fills blue and others light grey, with no border or elevation in either
        // case.
        Surface(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = pick),
            shape = RoundedCornerShape(8.dp),
            color = if (sel) Color(0xFF0066FF) else Color(0xFFF1F5F9),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = null,
        ) {
            CategoryCountLabel(
                cat = key,
                count = qty,
                isCurrent = sel,
            )
        }
    }
}
