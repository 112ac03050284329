/*
 * Shows one customer's invoices as stacked cards inside an animated-visibility scope. Each invoice
 * is first classed as overdue, which picks a tinted or white surface and a red or grey border, and
 * is then handed to DebtInvoiceCardContent. The shared singlePayItem state and the number format
 * pass through to every card unchanged. Content is an extension on AnimatedVisibilityScope, so it
 * can only be called where that scope is the receiver.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.DebtItemDto
import java.text.NumberFormat

// Expanded list of a customer's invoices; overdue ones are highlighted.
class DebtCreditAnimatedContent(
    private val group: CustomerDebtGroup,
    private val today: String,
    private val rupiahFormat: NumberFormat,
    private val singlePayItem: MutableState<DebtItemDto?>
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF8FAFC))
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Cards follow the order of group.invoices, and an empty list leaves only the padded
            // background.
            group.invoices.forEach { dto ->
                // An invoice counts as overdue when flagged due or its due date (ISO string) is not after today.
                val overdue = if (dto.isDue) {
                    true
                } else if (!dto.dueDate.isNullOrBlank()) {
                    // String comparison goes character by character, so it follows date order only
                    // when both strings share one fixed-width year-month-day layout.
                    dto.dueDate <= today
                } else {
                    false
                }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = if (overdue) Color(0xFFFFF5F5) else Color.White,
                    border = BorderStroke(1.dp, Color(if (overdue) 0xFFFCA5A5 else 0xFFCBD5E1))
                ) {
                    // Every card receives the same MutableState, so a value the card writes into
                    // it is seen by whoever created this object.
                    DebtInvoiceCardContent(dto, overdue, rupiahFormat, singlePayItem)
                }
            }
        }
    }
}
