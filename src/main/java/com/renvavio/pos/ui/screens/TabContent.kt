/*
 * Draws one selectable tab chip per lazy-list index, where each item is a Triple of value, label
 * and accent colour and selectedTab holds the active value. The chip matching selectedTab is
 * filled and bordered with its accent, and a click passes the value and the shared state to
 * TabSelectAction.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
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

class TabContent(
    private val items: List<Any?>,
    private val selectedTab: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (value, label, accent) = items[index] as Triple<String, String, Color>
        val active = selectedTab.value == value
        Surface(
            modifier = Modifier.clickable(onClick = remember(value) { TabSelectAction(value, selectedTab) }),
            shape = RoundedCornerShape(10.dp),
            color = if (active) accent else Color.White,
            border = BorderStroke(1.dp, if (active) accent else Color(0xFFE2E8F0)),
            content = { TabLabelContent(active, label)() }
        )
    }
}
