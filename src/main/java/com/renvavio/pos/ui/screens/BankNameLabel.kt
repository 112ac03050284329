/*
 * Renders a bank account's name as a small bold label whose text colour depends on the selection
 * flag; the caller supplies both at construction and invokes the instance inside a composition.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.BankAccountDto

internal class BankNameLabel(
    private val acc: BankAccountDto,
    private val isSel: Boolean
) {

    @Composable
    operator fun invoke() {
        // White is used when isSel is true, otherwise the fixed ARGB value below.
        androidx.compose.material3.Text(
            text = acc.namaBank, modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = if (isSel) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color(
                0xFF475569
            ),
            fontSize = 11.sp, fontWeight = FontWeight.Bold
        )
    }
}
