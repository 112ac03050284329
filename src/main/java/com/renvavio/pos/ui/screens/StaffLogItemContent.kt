/*
 * Renders one staff log entry as a padded column. A top row holds the bold action on the left and
 * a shortened timestamp on the right, and the description sits below it. The instance keeps the
 * entry and draws it each time composition invokes it.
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

import com.renvavio.pos.data.api.StaffLogItemDto
import com.renvavio.pos.ui.theme.TextDark

class StaffLogItemContent(private val dto: StaffLogItemDto) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
                        // SpaceBetween pushes the action and the timestamp to opposite edges of
                        // the full-width row.
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(dto.action, color = TextDark, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                            // take(16) keeps at most the first 16 characters of createdAt, and a
                            // shorter string is shown whole.
                            Text(dto.createdAt.take(16), color = Color(0xFF94A3B8), fontSize = 9.5.sp)
                        }
                        Text(dto.description, color = Color(0xFF475569), fontSize = 10.5.sp)
                    }
    }
}
