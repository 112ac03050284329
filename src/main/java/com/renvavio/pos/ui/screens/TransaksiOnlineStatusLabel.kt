package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.TransaksiOnlineItemDto

/** The shipping status as the server words it, in the colour of the order's tab. */
@Composable
internal fun TransaksiOnlineStatusLabel(dto: TransaksiOnlineItemDto, color: Color) {
    Text(
        text = dto.statusResi,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = color,
        fontSize = 9.5.sp,
        fontWeight = FontWeight.Bold
    )
}
