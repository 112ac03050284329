/*
 * Holds the fixed composable pieces of the HPP formula screen as lambdas stored in object fields:
 * a cancel label, the menu and refresh icons, the label for the save button, and an informational
 * card. The screen can pass these straight into Compose content slots, so each lambda is created
 * once rather than rebuilt by its caller. Only infoCardItem depends on another field here; it
 * renders infoCardContent inside a bordered Surface for use as a lazy list item.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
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
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg

/**
 * Each field is initialised once with the object and shared by every composition that reads it.
 */
object ComposableSingletonsFormulaHppScreen {
  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so this lambda can be
   * handed over directly as a button's content.
   */
  internal val cancelButtonText: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(text = "Batal")
  }

  /**
   * The Box centres the fixed 22.dp icon within whatever space the caller's slot gives it.
   */
  internal val menuIcon: @Composable() (() -> Unit) = @Composable {
    Box(
      contentAlignment = Alignment.Center
      ) {
      Icon(
        imageVector = Icons.Default.Menu,
        contentDescription = "Menu",
        modifier = Modifier.size(22.dp),
        tint = Color.White
        )
    }
  }

  /**
   * No size modifier is set, so Icon falls back to its default size.
   */
  internal val refreshIcon: @Composable() (() -> Unit) = @Composable {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "Refresh",
      tint = Color(0xFF0066FF)
      )
  }

  internal val applyButtonContent: @Composable() (RowScope.() -> Unit) = @Composable {
    // The contentDescription is null because the Text next to it already names the action for
    // accessibility services.
    Icon(
      modifier = Modifier.size(16.dp),
      imageVector = Icons.Default.Save,
      tint = Color.White,
      contentDescription = null
      )
    // Inside RowScope the Spacer adds horizontal space, leaving a 6.dp gap between the icon and
    // the label.
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      text = "Terapkan Sistem Akuntansi",
      fontWeight = FontWeight.Bold
      )
  }

  /**
   * This Column draws no background or border of its own and relies on the Surface in infoCardItem
   * for both.
   */
  internal val infoCardContent: @Composable() (() -> Unit) = @Composable {
    Column(
      modifier = Modifier.padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalAlignment = Alignment.Start
      ) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
        ) {
        Icon(
          modifier = Modifier.size(18.dp),
          imageVector = Icons.Default.Info,
          tint = Color(0xFF0284C7),
          contentDescription = null
          )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
          text = "Informasi Penting Akuntansi",
          fontSize = 12.5.sp,
          color = Color(0xFF0284C7),
          fontWeight = FontWeight.Bold
          )
      }
      // The notes are spaced 6.dp apart, closer than the outer 8.dp gap, so they read as one group
      // below the header row.
      Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
        ) {
        // Each bullet glyph is part of the string itself, so a wrapped line starts under the
        // bullet rather than under the text.
        Text(
          text = "• Perubahan sistem HPP akan langsung diterapkan pada transaksi penjualan baru yang terjadi setelah disimpan.",
          fontSize = 11.sp,
          color = Color(0xFF475569)
          )
        Text(
          text = "• Riwayat transaksi dan laba lama tidak akan berubah (tidak berlaku surut), guna menjaga keutuhan laporan akuntansi bulanan Anda.",
          fontSize = 11.sp,
          color = Color(0xFF475569)
          )
        Text(
          text = "• Sistem otomatis menolak perubahan ini jika sedang ada transaksi kasir yang menggantung / belum selesai divalidasi.",
          fontSize = 11.sp,
          color = Color(0xFF475569)
          )
      }
    }
  }

  /**
   * The card body is taken from the shared infoCardContent value. Surface adds no padding of
   * its own, so the Column's 16.dp padding is the only gap between the border and the text.
   */
  internal val infoCardItem: @Composable() (LazyItemScope.() -> Unit) = @Composable {
    // fillMaxWidth stretches the card across the width of the lazy list that hosts the item.
    Surface(
      modifier = Modifier.fillMaxWidth(),
      color = LightBg,
      shape = RoundedCornerShape(16.dp),
      border = BorderStroke(1.dp, BorderColor),
      content = ComposableSingletonsFormulaHppScreen.infoCardContent
      )
  }
}
