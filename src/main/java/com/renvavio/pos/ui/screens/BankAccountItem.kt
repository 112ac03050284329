/*
 * Draws one bank account row in a lazy list and highlights it when the shared selection state
 * holds its id. Clicking the row writes its id into that state, so the highlight moves to the row
 * that was clicked.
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
import com.renvavio.pos.data.api.BankAccountDto

// Lazy-list item content for one selectable bank account.
internal class BankAccountItem(
    private val items: List<Any?>,
    private val opAccountId: MutableState<Int?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the entry at this index is not a BankAccountDto.
        val account = items.get(index) as BankAccountDto
        val selected = opAccountId.value == account.id
        val shape = RoundedCornerShape(8.dp)
        val color = Color(if (selected) 0xFF0066FF else 0xFFF1F5F9)
        // Remembered per account, so the click handler is rebuilt only when the row's item
        // changes.
        val onClick = remember(account) { { opAccountId.value = account.id } }
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = shape,
            color = color
        ) {
            BankNameLabel(account, selected)()
        }
    }
}
