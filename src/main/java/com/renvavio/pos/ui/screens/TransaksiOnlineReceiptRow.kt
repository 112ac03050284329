/*
 * Draws a transaction's receipt number and a small eye icon side by side in one row. When isBatal
 * is set, the number and the icon both turn red and the number is struck through. Otherwise both
 * are white with no decoration. The caller passes the flag in alongside the transaction, and the
 * class does not derive it.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.TransaksiOnlineItemDto

internal class TransaksiOnlineReceiptRow(
    private val t: TransaksiOnlineItemDto,
    private val isBatal: Boolean
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the text receives this decoration. The icon shares the chosen color but is
            // never struck through.
            val decoration = if (isBatal) TextDecoration.LineThrough else TextDecoration.None
            val receiptColor = if (isBatal) androidx.compose.ui.graphics.Color(0xFFDC2626) else androidx.compose.ui.graphics.Color.White
            // The monospace font gives every character an equal width, so receipt numbers line up
            // across rows.
            Text(
                text = t.receiptNo,
                color = receiptColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                textDecoration = decoration
            )
            // A fixed 4dp gap keeps the icon from touching the end of the receipt number.
            Spacer(modifier = Modifier.width(4.dp))
            // With a null contentDescription, accessibility services treat the icon as decorative
            // and do not announce it. Its tint follows the same red-or-white choice as the text.
            Icon(
                imageVector = Icons.Default.Visibility,
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = receiptColor
            )
        }
    }
}
