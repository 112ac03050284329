/*
 * Draws one row of a lazy list of IMEI strings, picking the string from items by index. Whether
 * that IMEI already appears in cartImeis drives the whole row. A row already in the cart gets
 * muted colours and a different badge colour, and ignores clicks. Any other row passes its IMEI to
 * onImeiSelected when tapped. The badge's inner content is delegated to ImeiSurfaceContent, which
 * receives the same in-cart flag.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.TextMuted

class ImeiListItem(
    private val items: List<String>,
    private val cartImeis: List<String>,
    private val onImeiSelected: (String) -> Unit,
) {
    /**
     * The invoke operator lets an instance be called like a composable function from a lazy list's
     * item lambda.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within 0 until items.size, or this lookup throws.
        val imei = items[index]

                // This is an exact string match over the whole cart list, done again for every row
                // that is composed.
                val alreadyInCart = cartImeis.contains(imei)
                Surface(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !alreadyInCart) { onImeiSelected(imei) },
                    color = if (alreadyInCart) Color(0xFFF1F5F9) else Color(0xFFF8FAFC),
                    border = BorderStroke(1.dp, if (alreadyInCart) Color(0xFFE2E8F0) else Color(0xFFCBD5E1))
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            // The icon is decorative, so its content description is null, and its
                            // tint follows the same in-cart flag.
                            Icon(Icons.Filled.QrCode, null, modifier = Modifier.size(18.dp), tint = if (alreadyInCart) TextMuted else Color(0xFF0284C7))
                            Spacer(Modifier.width(8.dp))
                            // The monospace font gives every digit the same width, so IMEIs of
                            // equal length line up from row to row.
                            Text(imei, color = if (alreadyInCart) TextMuted else Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace)
                        }
                        // The badge colour switches on the in-cart flag, and its label comes from
                        // ImeiSurfaceContent.
                        Surface(shape = RoundedCornerShape(4.dp), color = if (alreadyInCart) Color(0xFFFEF3C7) else Color(0xFFD1FAE5)) {
                            ImeiSurfaceContent(alreadyInCart)
                        }
                    }
                }
    }
}
