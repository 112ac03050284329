/*
 * Renders one selectable source-account tile in a lazy list. It reads the account at the given
 * index and compares its id with the shared selected-id state. A click writes that id back into
 * the state, so tiles reading the state recompose with the new highlight.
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

class FromAccountItem(
    private val items: List<BankAccountDto>,
    private val trFromAccountId: MutableState<Int?>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val acc = items[index]
        // The tile is highlighted only when the shared state holds this account's id.
        val selected = trFromAccountId.value == acc.id
        val fromShape = RoundedCornerShape(8.dp)
        val fromFill  = if (selected) Color(0xFFDC2626) else Color(0xFFF1F5F9)
        // Keyed on the account so the click lambda is rebuilt only when the item at this index
        // changes.
        val onSelect = remember(acc) { { trFromAccountId.value = acc.id } }
        Surface(
            modifier = Modifier.clickable(
                onClick = onSelect
            ),
            shape = fromShape,
            color = fromFill,
            content = {
                BankNameLabel(acc, selected)()
            }
        )
    }
}
