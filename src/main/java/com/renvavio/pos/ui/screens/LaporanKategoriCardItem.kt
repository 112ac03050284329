/*
 * Renders one row of a lazy list of category groups as a white rounded card, looking up the row's
 * group in items by index. The border turns blue when the shared expandedCategory state equals
 * this row's category and stays grey otherwise. The card body is drawn by
 * LaporanKategoriCategoryCard, which receives the expanded flag, the same mutable state, the
 * isSuperuser flag and rupiahFormat.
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

import com.renvavio.pos.data.api.TransaksiKategoriGroupDto

import java.text.NumberFormat

class LaporanKategoriCardItem(
    private val items: List<TransaksiKategoriGroupDto>,
    private val expandedCategory: MutableState<String?>,
    private val isSuperuser: Boolean,
    private val rupiahFormat: NumberFormat
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val itm = items[index]
        // The state holds a single category, so at most one card shows the blue border at a time,
        // and null leaves every card grey.
        val isExp = expandedCategory.value == itm.category
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            border =
                BorderStroke(
                    1.dp,
                    if (isExp) Color(0xFF0066FF) else Color(0xFFE2E8F0)
                )
        ) {
            LaporanKategoriCategoryCard(
                isExp,
                itm,
                expandedCategory,
                isSuperuser,
                rupiahFormat
            )
        }
    }
}
