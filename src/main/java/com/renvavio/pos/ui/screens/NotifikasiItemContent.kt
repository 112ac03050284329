/*
 * Returns the per-index content lambda for a lazy list of due-debt notifications, drawing each
 * entry as a clickable white card. Each item is cast to DueDebtNotificationItemDto, so every list
 * element must be that type or the cast throws. A saleId of 0 or below falls back to the
 * invoice-number route; for example, saleId 12 gives "detail_nota/12". Clicking the card navigates
 * to that route.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.DueDebtNotificationItemDto
import java.text.NumberFormat

/** Content item notifikasi: kartu yang bisa diklik untuk membuka detail nota. */
fun notifikasiItemContent(
    items: List<Any?>,
    onNavigateTo: (String) -> Unit,
    rupiahFormat: NumberFormat,
    context: Context,
    userName: String
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index] as DueDebtNotificationItemDto
    // Navigate to detail_nota when saleId exists, otherwise detail_nota_receipt by invoice number
    val detailRoute = if (item.saleId > 0) "detail_nota/${item.saleId}" else "detail_nota_receipt/${item.invoiceNumber}"
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable { onNavigateTo(detailRoute) },
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        shadowElevation = 1.dp,
        border = BorderStroke(1.dp, Color(0xFFFEE2E2))
    ) {
        // The inner content gets the same route and navigation callback, so it can target the
        // destination chosen above without working it out again.
        NotifikasiDetailContent(
            item = item,
            onNavigateTo = onNavigateTo,
            detailRoute = detailRoute,
            rupiahFormat = rupiahFormat,
            context = context,
            userName = userName
        )
    }
}
