/*
 * Draws one clickable card per QRIS transaction in a lazy list: the index selects the item, and a
 * tap writes that transaction into the shared selection state.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renvavio.pos.data.api.QrisTransactionDto

import java.text.NumberFormat

internal class QrisTransactionItem(
    private val items: List<*>,
    private val selectedQrisTrxForDetail: MutableState<QrisTransactionDto?>,
    private val rupiahFormat: NumberFormat
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Each element must be a QrisTransactionDto; any other type makes this cast throw, and an
        // index outside the list throws from get.
        val tr: QrisTransactionDto = items.get(index) as QrisTransactionDto
        // Tapping a row opens its detail view.
        val onClick = remember(tr) { { selectedQrisTrxForDetail.value = tr } }
        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {
            QrisTransactionContent(tr, rupiahFormat)
        }
    }
}
