/*
 * Renders one access category as a section of a permission table: a shaded header naming the
 * category, then one row per item showing the feature name and a check or cancel icon for each of
 * four fixed roles. The class only holds the category DTO, and its Content composable reads
 * kategori, items and each item's roles map directly on every recomposition. Items are drawn in
 * list order, with dividers between them.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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

// ── KOMPONEN KONTEN KATEGORI ──────────────────────────────────────────────────

private class StaffListCategoryContent(private val cat: StaffAksesCategoryDto) {
    @Composable
    fun Content() {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Box(
                Modifier.fillMaxWidth().background(Color(0xFFF8FAFC))
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.FolderOpen,
                        null,
                        Modifier.size(15.dp),
                        tint = Color(0xFF64748B)
                    )
                    Spacer(Modifier.width(6.dp))
                    // Kotlin's uppercase() uses the invariant locale, so the header text is the
                    // same on any device language.
                    Text(
                        "KATEGORI: ${cat.kategori.uppercase()}",
                        color = Color(0xFF334155),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 0.5.sp
                    )
                }
            }
            cat.items.forEachIndexed { i, dto ->
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weights 1.8 and 2.4 split the width left after padding, so the name gets
                    // 1.8/4.2, about 43%, and the icon group gets about 57%.
                    Text(
                        dto.fitur,
                        Modifier.weight(1.8f),
                        color = Color(0xFF0F172A),
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Row(
                        Modifier.weight(2.4f),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Roles are looked up by exact key. A missing key gives null, and
                        // comparing with true turns that into no access, so absent roles show the
                        // faded cancel icon instead of failing.
                        listOf("Owner", "Admin", "Gudang", "Kasir").forEach { role ->
                            val akses = dto.roles[role] == true
                            // Each icon cell has a fixed 42dp width, so the four columns line up
                            // across rows while SpaceBetween spreads the leftover space evenly.
                            Box(Modifier.width(42.dp), contentAlignment = Alignment.Center) {
                                if (akses) Icon(
                                    Icons.Default.CheckCircle,
                                    null,
                                    Modifier.size(18.dp),
                                    tint = Color(0xFF16A34A)
                                )
                                else Icon(
                                    Icons.Default.Cancel,
                                    null,
                                    Modifier.size(18.dp),
                                    tint = Color(0xFFEF4444).copy(0.25f)
                                )
                            }
                        }
                    }
                }
                // A divider is drawn only between rows. With 3 items, indexes 0 and 1 draw one and
                // index 2 does not. With no items, only the header is shown.
                if (i < cat.items.size - 1) HorizontalDivider(color = Color(0xFFF1F5F9))
            }
        }
    }
}
