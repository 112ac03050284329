/*
 * Draws one day's column in a scrolling bar chart for the item at a given index. Each instance
 * holds the item list, a shared maximum and a superuser flag. The entry is scaled against that
 * maximum into bar heights, and the bars are stacked above the day's label.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.DashboardDailyChartItem

class TrenOmsetItemContent(
    private val items: List<Any?>,
    private val maxOmset: Double,
    private val isSuperuser: Boolean
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // Throws ClassCastException if the entry at this index is not a DashboardDailyChartItem.
        val item = items[index] as DashboardDailyChartItem
        // Fraction of the 110 dp bar row, clamped so a zero day still shows a 5% stub and anything
        // above maxOmset stops at full height; for example, omset 250 with maxOmset 1000 gives
        // 0.25, about 27.5 dp.
        val omsetFraction = (item.omset / maxOmset).toFloat().coerceIn(0.05f, 1f)
        // Profit is divided by maxOmset as well, so both bars share one scale; it is computed even
        // when the profit bar is hidden.
        val profitFraction = (item.profit / maxOmset).toFloat().coerceIn(0.05f, 1f)
        Column(
            modifier = Modifier.width(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Bars
            Row(
                modifier = Modifier.height(110.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // Omset bar (green)
                Box(
                    modifier = Modifier
                        .width(13.dp)
                        .fillMaxHeight(omsetFraction)
                        .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                        .background(Color(0xFF10B981))
                )
                // Profit bar (amber) — only for superuser
                if (isSuperuser) {
                    Box(
                        modifier = Modifier
                            .width(13.dp)
                            .fillMaxHeight(profitFraction)
                            .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                            .background(Color(0xFFF59E0B))
                    )
                }
            }
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = item.label,
                color = Color(0xFF64748B),
                fontSize = 9.sp,
                maxLines = 1
            )
        }
    }
}
