/*
 * Renders one category entry in a dropdown and highlights it when it matches the shared category
 * state.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CategoryDropdownItemText(cat: String, newCategory: MutableState<String>) {
    // The match ignores case, so a state of "food" highlights the entry "FOOD". Color and weight
    // use the same comparison, so they always change together.
    Text(
        text = cat,
        color = if (newCategory.value.equals(cat, ignoreCase = true)) Color(0xFF2563EB) else Color(0xFF0F172A),
        fontSize = 12.sp,
        fontWeight = if (newCategory.value.equals(cat, ignoreCase = true)) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.padding(8.dp)
    )
}
