/*
 * Draws one product activity log entry as a compact block: a top row with the action on the left
 * and its date on the right, then the description, then the acting user's name. Every text comes
 * straight from the ProductActivityLog fields, with fixed font sizes and colors, and the block
 * keeps no state of its own.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProductLogEntry(log: ProductActivityLog) {
    Column(
        modifier = Modifier.padding(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the action and the date to opposite edges of the full-width row. Top
        // alignment lines up their top edges even though their sizes differ (11.5 sp and 9.5 sp).
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = log.action,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF0F172A)
            )
            Text(
                text = log.date,
                fontSize = 9.5.sp,
                color = Color(0xFF64748B)
            )
        }
        Text(
            text = log.description,
            fontSize = 10.5.sp,
            color = Color(0xFF475569)
        )
        // The user name always follows the fixed "Oleh: " prefix.
        Text(
            text = "Oleh: ${log.userName}",
            fontSize = 9.5.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF0066FF)
        )
    }
}
