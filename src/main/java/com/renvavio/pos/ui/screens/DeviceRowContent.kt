/*
 * Renders one Bluetooth device as a full-width row: a printer icon beside the device's display
 * name and hardware address, plus a rounded badge at the far end when the device is the selected
 * one. The caller passes the selection flag and display name separately, so the only thing the row
 * reads from the BluetoothDevice is its address. The class holds no state of its own. A change in
 * selection shows only when the caller builds a new instance with the new flag and invokes it
 * again inside a composition.
 */
package com.renvavio.pos.ui.screens

import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted

internal class DeviceRowContent(
    private val isThisSelected: Boolean,
    private val devName: String,
    private val device: BluetoothDevice
) {
    @Composable
    operator fun invoke() {
        // SpaceBetween pushes the icon-and-text group to the start and the badge to the end; an
        // unselected row has no badge, so the group just stays at the start.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null contentDescription makes accessibility services skip the icon; while this
                // device is selected, the tint switches to the same color as the badge.
                Icon(
                    imageVector = Icons.Default.Print,
                    contentDescription = null,
                    tint = if (isThisSelected) Color(0xFF10B981) else Color(0xFF64748B),
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    Text(
                        text = devName,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = TextDark
                    )
                    Text(text = device.address, fontSize = 11.5.sp, color = TextMuted)
                }
            }
            // The badge is emitted only for the selected row, so other rows have no trailing
            // element at all.
            if (isThisSelected) {
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = Color(0xFF10B981)
                ) {
                    Text(
                        text = "Dipilih",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }
        }
    }
}
