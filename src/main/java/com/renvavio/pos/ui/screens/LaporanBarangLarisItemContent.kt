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
import com.renvavio.pos.data.api.TransaksiBarangGroupDto
import java.text.NumberFormat

/**
 * Builds the lazy-list row for items[index]. A row is expanded when the single shared Int? state
 * equals its productId, so at most one product id is expanded at a time. Rows sharing a productId
 * expand together.
 */
internal fun laporanBarangLarisItemContent(
    items: List<TransaksiBarangGroupDto>,
    expandedProductIdState: MutableState<Int?>,
    isSuperuser: Boolean,
    rupiahFormat: NumberFormat,
    onNavigateToDetailNota: (Int) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val isExpanded = expandedProductIdState.value == item.productId
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        tonalElevation = 0.dp,
        border = BorderStroke(
            1.dp,
            if (isExpanded) Color(0xFF0066FF) else Color(0xFFE2E8F0)
        )
    ) {

        // The body receives the shared state itself, not only the derived isExpanded flag.
        laporanBarangLarisScreenItemBody(
            isExpanded = isExpanded,
            item = item,
            expandedProductIdState = expandedProductIdState,
            index = index,
            isSuperuser = isSuperuser,
            rupiahFormat = rupiahFormat,
            onNavigateToDetailNota = onNavigateToDetailNota,
        )
    }
}
