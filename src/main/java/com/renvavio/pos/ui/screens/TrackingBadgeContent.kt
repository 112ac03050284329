/*
 * Draws one compact row showing a purchase order's courier and noResi on the left and a coloured
 * status badge on the right. The caller chooses the badge's text and colours, so nothing here
 * derives the badge from the order.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun TrackingBadgeContent(
    badgeBg: Color,
    po: TrackingPoItem,
    badgeText: String,
    badgeFg: Color
) {
    // SpaceBetween pushes the courier group and the badge to opposite ends, but only when the
    // parent gives this Row more width than its content needs.
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Inventory2,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = Color(0xFF0066FF)
            )
            Spacer(Modifier.width(4.dp))
            // The courier is uppercased and ends in " : ", so noResi reads as its value.
            Text(
                po.courier.uppercase() + " : ",
                color = Color(0xFF0F172A),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            // A monospace font keeps each character of noResi the same width.
            Text(
                po.noResi,
                color = Color(0xFF0066FF),
                fontSize = 11.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
        }
        // The badge's background and foreground come from separate parameters, so the caller must
        // pick a readable pair.
        Surface(
            shape = RoundedCornerShape(4.dp),
            color = badgeBg
        ) {
            // No font size is set here, so the badge text uses the theme default rather than the
            // 11.sp used on the left.
            Text(text = badgeText, color = badgeFg)
        }
    }
}
