/*
 * Draws one row of a lazy payment-method list as a full-width rounded surface, choosing its fill
 * and border colors by whether the row's method is the current one. The click handler is a
 * PaymentMethodSelected built from the method and both shared states, and
 * PaymentMethodOptionContent draws the inside of the row.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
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

internal class PaymentMethodItemContent(private val items: List<String>, private val currentPaymentMethod: MutableState<String>, private val showPaymentSelector: MutableState<Boolean>) {

	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
	                val method = items[index]
	                // Selection is a plain string comparison, so if items held the same method
	                // name twice, both rows would show as selected.
	                val isSelected = currentPaymentMethod.value == method
	
	            Surface(
	                onClick = remember(currentPaymentMethod, method) { PaymentMethodSelected(method, currentPaymentMethod, showPaymentSelector) },
	                shape = RoundedCornerShape(8.dp),
	                color = if (isSelected) Color(0xFFEFF6FF) else Color(0xFFF8FAFC),
	                border = BorderStroke(1.dp, if (isSelected) Color(0xFF3B82F6) else Color(0xFFE2E8F0)),
	                modifier = Modifier.fillMaxWidth(),
	                content = PaymentMethodOptionContent(isSelected, method)
	            )
	
	        }
}
