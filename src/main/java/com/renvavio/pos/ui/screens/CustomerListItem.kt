/*
 * Draws one customer card in a lazy list and routes its buttons either to device actions or to
 * three MutableState holders passed in by the caller. The invoke operator, called once per index,
 * casts the entry to CustomerDto and builds a header row (initials tile, name, phone, delete and
 * edit buttons) above an action row. Delete, edit and detail taps only store the tapped customer
 * in deleteConfirmCustomer, editingCustomer or selectedDetailCustomer, leaving any follow-up to
 * whatever reads those states. The contact buttons appear only when the phone passes the
 * phoneValid check, and showOmset adds a total-omset chip to the Detail button.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.CustomerDto
import com.renvavio.pos.ui.theme.AccentGreen
import com.renvavio.pos.ui.theme.PoslinkDark
import com.renvavio.pos.ui.theme.PoslinkGrey
import com.renvavio.pos.ui.theme.PoslinkOrange
import com.renvavio.pos.ui.theme.PoslinkRed
import java.text.NumberFormat

/**
 * Each MutableState is shared by all rows built from this instance, so a tap on any card
 * overwrites the customer held there.
 */
internal class CustomerListItem(
  private val items: List<*>,
  private val context: Context,
  private val showOmset: Boolean,
  private val rupiahFormat: NumberFormat,
  private val selectedDetailCustomer: MutableState<CustomerDto?>,
  private val editingCustomer: MutableState<CustomerDto?>,
  private val deleteConfirmCustomer: MutableState<CustomerDto?>,
) {
  @Composable
  operator fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int,
  ) {
      // The cast throws ClassCastException if an entry is not a CustomerDto.
      val customer = items[index] as CustomerDto
      // Takes at most the first two characters. "budi" gives "BU" and "a" gives "A", while an
      // empty or all-space name (for example "  ") is blank after take(2) and falls back to "PL".
      val initials = customer.name.take(2).uppercase().ifBlank { "PL" }
      Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFCBD5E1)),
        shadowElevation = 1.dp,
      ) {
        // A phone counts as usable only if it is non-blank and not the single placeholder "-".
        // Both the phone line and the WhatsApp and call buttons depend on this one value, so they
        // appear or disappear together.
        val phoneValid =
            customer.phone.isNotBlank() && customer.phone != "-"
        Column(
          modifier = Modifier
              .fillMaxWidth()
              .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
          Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
          ) {
            Box(
              modifier = Modifier
                  .size(40.dp)
                  .clip(RoundedCornerShape(10.dp))
                  .background(PoslinkOrange.copy(alpha = 0.12f)),
              contentAlignment = Alignment.Center,
            ) {
              Text(
                text = initials,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
                color = PoslinkOrange,
              )
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
              Text(
                text = customer.name,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = PoslinkDark,
              )
              if (phoneValid) {
                Text(
                  text = "\uD83D\uDCF1 ${customer.phone}",
                  style = MaterialTheme.typography.labelSmall,
                  color = PoslinkGrey,
                )
              }
            }
            // Delete does not remove anything here; it only records the customer as awaiting
            // confirmation in deleteConfirmCustomer.
            IconButton(
              onClick = { deleteConfirmCustomer.value = customer },
              modifier = Modifier.size(32.dp),
            ) {
              Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Hapus",
                modifier = Modifier.size(16.dp),
                tint = PoslinkRed.copy(alpha = 0.7f),
              )
            }
            // Edit likewise only stores the customer in editingCustomer for the caller to act on.
            IconButton(
              onClick = { editingCustomer.value = customer },
              modifier = Modifier.size(32.dp),
            ) {
              Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit",
                modifier = Modifier.size(16.dp),
                tint = PoslinkGrey,
              )
            }
          }
          Spacer(Modifier.height(2.dp))
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
          ) {
            // With a usable phone the action row holds three buttons of weight 1 each, so each
            // takes a third of the width.
            if (phoneValid) {
              // Passes the phone unchanged and an empty message text to openWhatsApp.
              OutlinedButton(
                onClick = { openWhatsApp(context, customer.phone, "") },
                modifier = Modifier
                    .weight(1f)
                    .height(34.dp),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, AccentGreen),
              ) {
                Text(
                  text = "\uD83D\uDCAC WhatsApp",
                  style = MaterialTheme.typography.labelSmall,
                  color = AccentGreen,
                  fontWeight = FontWeight.SemiBold,
                )
              }
              // Strips every non-digit before building the tel: URI. For example, "+62 812-3456"
              // becomes "628123456", which drops the leading plus sign. ACTION_DIAL opens the
              // dialer with the number filled in and does not place the call itself. If no
              // activity resolves the intent, the tap does nothing instead of throwing
              // ActivityNotFoundException from startActivity.
              Button(
                onClick = {
                  val cleaned = customer.phone.replace(Regex("[^0-9]"), "")
                  val intent = android.content.Intent(android.content.Intent.ACTION_DIAL).apply {
                    data = android.net.Uri.parse("tel:$cleaned")
                  }
                  if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                  }
                },
                modifier = Modifier
                    .weight(1f)
                    .height(34.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PoslinkOrange),
              ) {
                Text(
                  text = "\uD83D\uDCDE Telepon",
                  style = MaterialTheme.typography.labelSmall,
                  color = Color.White,
                  fontWeight = FontWeight.SemiBold,
                )
              }
            }
            // Detail gets weight 2 when the contact buttons are absent. As the only weighted child
            // in the row it then takes the full width, and otherwise it shares the width equally
            // with the other two buttons.
            Button(
              onClick = { selectedDetailCustomer.value = customer },
              modifier = Modifier
                  .weight(if (phoneValid) 1f else 2f)
                  .height(34.dp),
              shape = RoundedCornerShape(8.dp),
              colors = ButtonDefaults.buttonColors(containerColor = PoslinkOrange.copy(alpha = 0.12f)),
              border = BorderStroke(1.dp, PoslinkOrange),
            ) {
              Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                  imageVector = Icons.Default.Person,
                  contentDescription = null,
                  modifier = Modifier.size(13.dp),
                  tint = PoslinkOrange,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                  text = "Detail",
                  style = MaterialTheme.typography.labelSmall,
                  color = PoslinkOrange,
                  fontWeight = FontWeight.SemiBold,
                )
                if (showOmset) {
                  Spacer(Modifier.width(6.dp))
                  Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(PoslinkOrange.copy(alpha = 0.15f))
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                  ) {
                    // Formats totalOmset with the shared formatter and removes any "Rp" text it
                    // produced, so the small chip shows only the number and separators.
                    Text(
                      text = rupiahFormat.format(customer.totalOmset).replace("Rp", ""),
                      style = MaterialTheme.typography.labelSmall,
                      color = PoslinkOrange,
                      fontWeight = FontWeight.Bold,
                    )
                  }
                }
              }
            }
          }
        }
      }
  }
}
