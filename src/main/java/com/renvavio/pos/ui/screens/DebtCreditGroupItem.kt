/*
 * Draws one entry of a lazy list as a customer's debt card. The entry at the given index is cast
 * to CustomerDebtGroup, and its expanded flag is read from a shared map keyed by customer name.
 * The row content goes to DebtCreditCustomerRow along with every state holder it may read or
 * change. The border turns red when the group reports a due invoice.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.DebtItemDto
import java.text.NumberFormat
import java.util.Locale

/**
 * Lazy list item showing one customer's debt card.
 */
class DebtCreditGroupItem(
    private val items: List<Any?>,
    private val expandedCustomers: SnapshotStateMap<String, Boolean>,
    private val rupiahFormat: NumberFormat,
    private val massPayGroup: MutableState<CustomerDebtGroup?>,
    private val today: String,
    private val singlePayItem: MutableState<DebtItemDto?>
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must be in range, and the entry must be a CustomerDebtGroup, or this line
        // throws.
        val group = items[index] as CustomerDebtGroup
        // This map is read during composition, so changing this name's entry recomposes the item.
        // A missing key means collapsed, and groups with the same name share one flag.
        val isExpanded = expandedCustomers[group.customerName] ?: false
        // Avatar initials, falling back to "PL" when the name gives none.
        val initials = group.customerName.take(2).uppercase(Locale.ROOT).ifBlank { "PL" }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            shadowElevation = 1.dp,
            border = BorderStroke(1.dp, Color(if (group.hasDue) 0xFFFCA5A5 else 0xFFE2E8F0))
        ) {
            DebtCreditCustomerRow(
                group,
                isExpanded,
                expandedCustomers,
                initials,
                rupiahFormat,
                massPayGroup,
                today,
                singlePayItem
            ).Content()
        }
    }
}
