/*
 * Renders one supplier as a full-width row, with the name and optional phone and address on the
 * left and a check icon on the right when selected. It keeps no state and handles no clicks.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.SupplierDto

@Composable
fun SupplierRow(isSelected: Boolean, supName: String, supPhone: String, supAddr: String, sup: SupplierDto) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Weight 1 lets the text column take the leftover width, so the check icon stays visible
        // at the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Blank names fall back to the supplier id, so id 7 shows as "Supplier #7". Long names
            // are cut to one line.
            Text(
                text = if (supName.isBlank()) "Supplier #${sup.id}" else supName,
                color = Color(0xFF0F172A),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // Phone and address lines are left out entirely when blank, so the row shrinks instead
            // of showing empty labels.
            if (supPhone.isNotBlank()) Text("📞 $supPhone", color = Color(0xFF64748B), fontSize = 10.5.sp)
            if (supAddr.isNotBlank()) Text("📍 $supAddr", color = Color(0xFF94A3B8), fontSize = 10.sp, maxLines = 1)
        }
        if (isSelected) {
            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color(0xFF0066FF))
        }
    }
}
