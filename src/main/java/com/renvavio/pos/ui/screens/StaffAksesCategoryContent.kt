/*
 * Renders one category of a staff access matrix as a full-width column: a shaded header with the
 * category name, then one row per feature with a check or faded cross for each of four fixed
 * roles. The role order and the 42 dp cell width set where each icon lands.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.StaffAksesCategoryDto
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.SuccessGreen
import com.renvavio.pos.ui.theme.TextDark

import java.util.Locale

@Composable
fun StaffAksesCategoryContent(cat: StaffAksesCategoryDto) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top) {
        // Category header bar
        Box(Modifier.fillMaxWidth().background(LightBg).padding(horizontal = 14.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.FolderOpen, null, modifier = Modifier.size(15.dp), tint = Color(0xFF64748B))
                Spacer(Modifier.width(6.dp))
                // Uppercasing with Locale.ROOT keeps the header the same on any device language,
                // since locale-specific case rules never apply.
                Text(
                    "KATEGORI: " + cat.kategori.uppercase(Locale.ROOT),
                    color = Color(0xFF334155),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 0.5.sp,
                )
            }
        }
        cat.items.forEachIndexed { idx, item ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weights split the row 1.8 to 2.4, so the feature name gets about 43% of the
                // width and the role icons about 57%.
                Text(item.fitur, modifier = Modifier.weight(1.8f), color = TextDark, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                Row(modifier = Modifier.weight(2.4f), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    listOf("Owner", "Admin", "Gudang", "Kasir").forEach { role ->
                        val enabled = item.roles[role] == true
                        // Fixed-width cells inside SpaceBetween keep the four icons evenly spread.
                        Box(Modifier.width(42.dp), contentAlignment = Alignment.Center) {
                            if (enabled) {
                                Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp), tint = SuccessGreen)
                            } else {
                                // Denied access is a red cross at 25% alpha, so granted checks
                                // stand out.
                                Icon(Icons.Default.Cancel, null, modifier = Modifier.size(18.dp), tint = Color(0xFFEF4444).copy(alpha = 0.25f))
                            }
                        }
                    }
                }
            }
            // Dividers go only between rows. With three items, dividers follow indices 0 and 1 but
            // not the last. An empty list shows just the header.
            if (idx < cat.items.size - 1) HorizontalDivider(color = Color(0xFFF1F5F9))
        }
    }
}
