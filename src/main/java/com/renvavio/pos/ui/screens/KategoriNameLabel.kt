/*
 * Renders a transaction category's name as a small bold label, white when the category is selected
 * and a fixed ARGB colour otherwise; the caller creates one per category with its selection flag
 * and invokes it inside a composition.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.TxCategoryDto

internal class KategoriNameLabel(
    private val kat: TxCategoryDto,
    private val isSel: Boolean
) {

    @Composable
    operator fun invoke() {
        androidx.compose.material3.Text(
            text = kat.namaKategori, modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = if (isSel) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color(
                0xFF475569
            ),
            fontSize = 11.sp, fontWeight = FontWeight.Bold
        )
    }
}
