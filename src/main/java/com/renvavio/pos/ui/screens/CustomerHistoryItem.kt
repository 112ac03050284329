/*
 * Draws one row of a customer's transaction history inside a lazy list: the invoke operator,
 * called once per index, casts the entry at that index to CustomerHistoryItemDto and lays out a
 * status tile, the receipt number and timestamp, and a right-aligned column of amounts. The items
 * list, the showOmset flag and the rupiahFormat formatter are fixed at construction and shared by
 * every row, so showOmset shows or hides the profit line on all rows at once. The tile colour and
 * the optional lines are chosen from remaining and paidAmount.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.CustomerHistoryItemDto
import com.renvavio.pos.ui.theme.AccentGreen
import com.renvavio.pos.ui.theme.AccentRed
import com.renvavio.pos.ui.theme.PoslinkDark
import com.renvavio.pos.ui.theme.PoslinkGrey
import java.text.NumberFormat

internal class CustomerHistoryItem(
  private val items: List<*>,
  private val showOmset: Boolean,
  private val rupiahFormat: NumberFormat,
) {
  /**
   * Called with a row index that must be valid for items. The lazyItemScope argument is accepted
   * but not read here.
   */
  @Composable
  operator fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int,
  ) {
      // The cast throws ClassCastException if the list holds anything other than
      // CustomerHistoryItemDto, so this renderer must only be paired with a list of those.
      val tx = items[index] as CustomerHistoryItemDto
      Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        shadowElevation = 0.dp,
      ) {
        Row(
          modifier = Modifier
              .fillMaxWidth()
              .padding(12.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The tile turns translucent red whenever any balance is outstanding and green
          // otherwise. For example, totalAmount 100000, paidAmount 40000 and remaining 60000 gives
          // a red tile, and the same entry with remaining 0 gives green.
          Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(
                  if (tx.remaining > 0) AccentRed.copy(alpha = 0.65f) else AccentGreen,
                ),
            contentAlignment = Alignment.Center,
          ) {
            // The icon depends only on paidAmount being positive, regardless of remaining.
            Text(
              text = if (tx.paidAmount > 0) "\uD83D\uDD04" else "\uD83D\uDCB3",
              style = MaterialTheme.typography.titleSmall,
            )
          }
          Spacer(Modifier.width(10.dp))
          Column(Modifier.weight(1f)) {
            ReceiptNumberText(tx)
            Text(
              text = tx.createdAt,
              style = MaterialTheme.typography.labelSmall,
              color = PoslinkGrey,
            )
          }
          // The column is end-aligned, so amounts of different widths line up on the right edge
          // across rows.
          Column(horizontalAlignment = Alignment.End) {
            Text(
              text = rupiahFormat.format(tx.totalAmount),
              style = MaterialTheme.typography.bodySmall,
              fontWeight = FontWeight.Bold,
              color = PoslinkDark,
            )
            Text(
              text = tx.paymentMethod,
              style = MaterialTheme.typography.labelSmall,
              color = PoslinkGrey,
            )
            // The profit line depends only on the screen-wide showOmset flag, not on the entry, so
            // every row either has it or lacks it.
            if (showOmset) {
              Text(
                text = rupiahFormat.format(tx.profit),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = AccentGreen,
              )
            }
            // Zero or negative paidAmount hides the payment line entirely instead of printing a
            // zero amount.
            if (tx.paidAmount > 0) {
              Text(
                text = "Bayar: ${rupiahFormat.format(tx.paidAmount)}",
                style = MaterialTheme.typography.labelSmall,
                color = AccentGreen,
              )
            }
            // The balance line shows only for a positive remaining. With remaining 60000 it prints
            // the formatted 60000 after "Sisa:" in red, matching the red tile above.
            if (tx.remaining > 0) {
              Text(
                text = "Sisa: ${rupiahFormat.format(tx.remaining)}",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = AccentRed,
              )
            }
          }
        }
      }
  }
}
