package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda is built once in this object, so every screen that uses one gets the same instance
 * instead of allocating a new one on each recomposition.
 */
object ComposableSingletons {
  internal val refreshIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      // The fourth positional argument is the tint, a packed 32-bit ARGB value; "Refresh" is the
      // accessibility description.
      Icon(Icons.Default.Refresh, "Refresh", Modifier.size(18.dp), Color(4278216447L))
    }
  }
  internal val paperSize58mmLabel: @Composable () -> Unit = {
    Text("58mm (Standar Portable)")
  }
  internal val paperSize80mmLabel: @Composable () -> Unit = {
    Text("80mm (Desktop)")
  }
  internal val noPairedPrintersHint: @Composable () -> Unit = {
    Column(Modifier.padding(14.dp)) {
      Text(
        "Belum ada printer bluetooth yang dipasangkan (paired) di HP Anda.",
        color = Color(4287774734L),
        fontSize = 12.5.sp
      )
      Spacer(Modifier.height(6.dp))
      // This text points users to the refresh icon, so keep its wording in step with where that
      // icon is placed.
      Text(
        "\ud83d\udca1 Buka Pengaturan Bluetooth HP \u2794 Sambungkan/Pair printer (PIN: 0000 atau 1234) \u2794 Kembali ke sini & tekan tombol refresh di kanan atas.",
        color = Color(4290007817L),
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Medium
      )
    }
  }
  internal val activeBadge: @Composable () -> Unit = {
    Text(
      "Aktif ✓",
      Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
      color = Color.White,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold
    )
  }

}
