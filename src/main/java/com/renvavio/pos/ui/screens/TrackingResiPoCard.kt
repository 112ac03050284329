/*
 * Renders one finished PO card: a header row with a status badge and the finish date, the supplier
 * name, a product summary, a detail panel and a full-width button. Tapping the button stores this
 * item in fullTimelinePoTarget, a state the caller passes in; the card only writes that state and
 * never reads or clears it.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun TrackingResiPoCard(
  item: TrackingPoItem,
  fullTimelinePoTarget: MutableState<TrackingPoItem?>,
) {
  Column(
    modifier = Modifier.padding(14.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // SpaceBetween places the badge at the start and the finish date at the end of the full-width
    // row.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Slate-coloured rounded background behind the badge built by TrackingResiSelesaiBadge.
      Surface(
        color = Color(0xFF64748B),
        shape = RoundedCornerShape(4.dp),
      ) {
        TrackingResiSelesaiBadge(item)
      }
      // The finish date is shown as item.finishedDate gives it, with no formatting here.
      Text(
        text = "\u2705 Selesai: ${item.finishedDate}",
        color = Color(0xFF166534),
        fontSize = 10.5.sp,
        fontWeight = FontWeight.Bold,
      )
    }
    Spacer(modifier = Modifier.height(4.dp))
    Text(
      text = "🏪 ${item.supplierName}",
      color = Color(0xFF0F172A),
      fontSize = 12.5.sp,
      fontWeight = FontWeight.Bold,
    )
    Spacer(modifier = Modifier.height(6.dp))
    Text(
      text = item.productSummary,
      color = Color(0xFF475569),
      fontSize = 11.sp,
    )
    Spacer(modifier = Modifier.height(8.dp))
    // Light grey rounded panel spanning the card width, holding the item's detail content.
    Surface(
      modifier = Modifier.fillMaxWidth(),
      color = Color(0xFFF1F5F9),
      shape = RoundedCornerShape(6.dp),
    ) {
      TrackingResiDetailContent(item)
    }
    Spacer(modifier = Modifier.height(8.dp))
    // Opens the full timeline for this PO
    val selectFullTimelinePo = remember(item) { { fullTimelinePoTarget.value = item } }
    // Because the lambda is remembered per item, the button gets the same onClick across
    // recompositions and a new one only when item changes.
    OutlinedButton(
      onClick = selectFullTimelinePo,
      modifier = Modifier
        .fillMaxWidth()
        .height(34.dp),
      shape = RoundedCornerShape(8.dp),
      border = BorderStroke(1.dp, Color(0xFFCBD5E1)),
    ) {
      TrackingResiFullTimelineLabel()
    }
  }
}
