/*
 * Renders one customer's debt entry as a Compose column built only from constructor values: a
 * tinted header row, a right-aligned mass-pay button and an animated invoice section. No state is
 * held here. The shared map, massPayGroup and singlePayItem are handed to click-handler builders
 * and to the nested DebtCreditAnimatedContent, so whatever those change shows up wherever the
 * states are observed. isExpanded is fixed per instance, so the arrow and the section's visibility
 * change only when the caller builds a row with a new value. group.hasDue switches the header
 * background, avatar circle, name text and amount pill between red and neutral tones.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.DebtItemDto
import java.text.NumberFormat

// One customer entry in the debt list: tappable header, mass-pay button and expandable invoice list.
internal class DebtCreditCustomerRow(
    private val group: CustomerDebtGroup,
    private val isExpanded: Boolean,
    private val expandedCustomers: SnapshotStateMap<String, Boolean>,
    private val initial: String,
    private val rupiahFormat: NumberFormat,
    private val massPayGroup: MutableState<CustomerDebtGroup?>,
    private val today: String,
    private val singlePayItem: MutableState<DebtItemDto?>
) {
    /**
     * The three children of the column, header, button row and animated section, always render top
     * to bottom in that order.
     */
    @Composable
    fun Content() {
        Column {
            // clickable comes before padding in the modifier chain, so the 14dp inset is part of
            // the tap target. The handler is rebuilt on each composition from the shared map, the
            // group and the current flag.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = customerRowClick(expandedCustomers, group, isExpanded))
                    .background(if (group.hasDue) Color(0xFFFFF5F5) else Color.White)
                    .padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives this avatar-and-name block all the width left after the amount
                // pill and arrow, so a long name squeezes this side and not the pill.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Surface(
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        color = if (group.hasDue) Color(0xFFFEE2E2) else Color(0xFFEFF6FF)
                    ) {
                        // The initial string is passed alongside the group, and the helper decides
                        // what is drawn inside the 40dp circle.
                        customerInitialContent(group, initial)
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    Column {
                        Text(
                            text = group.customerName,
                            color = if (group.hasDue) Color(0xFF991B1B) else Color(0xFF0F172A),
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Counts list entries, not money: a group holding 3 invoices shows "3 Nota
                        // Terhutang", and an empty list shows 0.
                        Text(
                            text = "${group.invoices.size} Nota Terhutang",
                            color = Color(0xFF64748B),
                            fontSize = 10.5.sp
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Surface(
                        shape = RoundedCornerShape(50.dp),
                        color = if (group.hasDue) Color(0xFFDC2626) else Color(0xFF475569)
                    ) {
                        // The shared NumberFormat is passed in, so the pill text follows however
                        // that format instance is configured.
                        customerAmountContent(rupiahFormat, group)
                    }
                    // The arrow reflects isExpanded only, and because contentDescription is null,
                    // accessibility services give it no label of its own.
                    Icon(
                        imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        contentDescription = null,
                        tint = Color(0xFF64748B)
                    )
                }
            }
            // Arrangement.End pins the single button to the right edge. This row sits outside the
            // clickable header, so pressing the button does not fire the header's click.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The handler receives massPayGroup, a state shared with the caller, so anything
                // it records there is visible outside this row.
                Button(
                    onClick = massPayClick(group, massPayGroup),
                    modifier = Modifier.height(30.dp),
                    shape = RoundedCornerShape(50.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF0066FF)
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    content = { massPayButtonContent() }
                )
            }
            // Shows and hides the invoice section with AnimatedVisibility's default enter and exit
            // animations when isExpanded differs between compositions.
            AnimatedVisibility(visible = isExpanded) {
                // with() makes the nested object the receiver so that its own Content() is called.
                // singlePayItem is passed straight through, so that object, not this one, works
                // with the single-item state.
                with(DebtCreditAnimatedContent(group, today, rupiahFormat, singlePayItem)) { Content() }
            }
        }
    }
}
