/*
 * Draws one transaction category row in a lazy list. The entry at the index is cast to
 * TxCategoryDto and highlighted when its id equals the shared category selection. Clicking the row
 * runs a remembered SelectKategoriAction, built from that category and the same state.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.TxCategoryDto

// Lazy-list item content for one selectable transaction category.
internal class TxCategoryItem(
    private val items: List<Any?>,
    private val opKategoriId: MutableState<Int?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val category = items.get(index) as TxCategoryDto
        val selectedId = opKategoriId.value
        val id = category.id
        // A null selection never matches, so no row is highlighted until a category is chosen.
        val selected = selectedId != null && selectedId == id
        val shape = RoundedCornerShape(8.dp)
        val color = Color(if (selected) 0xFF0F172A else 0xFFF1F5F9)
        // Rebuilt only when the category item changes.
        val onClick = remember(category) { SelectKategoriAction(category, opKategoriId) }
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = shape,
            color = color
        ) {
            KategoriNameLabel(category, selected)()
        }
    }
}
