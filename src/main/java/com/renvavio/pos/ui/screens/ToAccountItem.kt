/*
 * Draws one destination-account tile for a lazy list. The account at the index is highlighted when
 * its id equals the shared to-account state. Tapping it stores that id in the state, which
 * recomposes the tiles that read it with the updated selection.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renvavio.pos.data.api.BankAccountDto

class ToAccountItem(
    private val items: List<BankAccountDto>,
    private val trToAccountId: MutableState<Int?>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val acc = items[index]
        val selected = trToAccountId.value == acc.id
        val toShape = RoundedCornerShape(8.dp)
        // The fill color is chosen by the selection check above: one color when selected, another
        // otherwise.
        val toFill  = if (selected) Color(0xFF16A34A) else Color(0xFFF1F5F9)
        // Remembering per account keeps the same click lambda across recompositions until the
        // account at this index changes.
        val onSelect = remember(acc) { { trToAccountId.value = acc.id } }
        Surface(
            modifier = Modifier.clickable(
                onClick = onSelect
            ),
            shape = toShape,
            color = toFill,
            content = {
                BankNameLabel(acc, selected)()
            }
        )
    }
}
