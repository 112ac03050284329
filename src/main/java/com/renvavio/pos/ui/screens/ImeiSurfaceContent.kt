/*
 * Draws the status label of an IMEI row; the text and color depend on whether that IMEI is already
 * in the cart.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The IMEI picker row's badge: already in the cart, or still free to pick. */
@Composable
internal fun ImeiSurfaceContent(alreadyInCart: Boolean) {
    // The padding on the text sets the badge's size around the label.
    Text(
        text = if (alreadyInCart) "Di Troli" else "Tersedia",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (alreadyInCart) Color(0xFFD97706) else Color(0xFF16A34A),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
