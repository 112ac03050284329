/*
 * Renders one selectable bank-account row in an index-based list. It reads the string at the index
 * and compares it with the shared selection state to pick the highlight colours. It then wraps
 * PaymentBankContent in a clickable Surface whose handler receives the bank string and both shared
 * states.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class StockInPaymentBankItemContent(
    private val items: List<String>,
    private val selectedPaymentBank: MutableState<String>,
    private val activeModal: MutableState<InboundModal>
) {
    @Composable
    operator fun invoke(index: Int) {
        val bankAcc = items[index]
        
        // The match is exact and case-sensitive, so duplicate strings in the list would all be
        // highlighted together.
        val isSelected = selectedPaymentBank.value == bankAcc
        val containerColor = if (isSelected) Color(0xFFEFF6FF) else Color(0xFFF8FAFC)
        val borderColor = if (isSelected) Color(0xFF3B82F6) else Color(0xFFE2E8F0)

        Surface(
            onClick = SelectBankAction(bankAcc, selectedPaymentBank, activeModal),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = containerColor,
            border = BorderStroke(1.dp, borderColor)
        ) {
            PaymentBankContent(isSelected, bankAcc)
        }
    }
}
