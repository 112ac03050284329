/*
 * Holds fixed composable lambdas (icons, placeholders, badges and button bodies) that the POS
 * catalog screen passes into Material slot parameters. Each is a val built once when the object is
 * initialized, so callers hand the same lambda instance to every recomposition instead of
 * allocating a new one. None takes arguments or reads changing state, only fixed colours and
 * TextMuted, so each renders the same wherever it is used. The receiver type shows which slot a
 * lambda fits: plain slots, RowScope content such as button bodies, or a LazyItemScope list item.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.TextMuted

/** Shared, stateless composable lambdas used by the POS catalog screen. */
object ComposableSingletonsPOSCatalogScreen {
  /**
   * White tint assumes a dark surface behind it; the description lets screen readers announce the
   * button.
   */
  internal val menuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Menu, contentDescription = "Buka Menu", tint = Color.White)
  }

  internal val searchPlaceholder: @Composable () -> Unit = {
    Text("Ketik nama produk / scan barcode / serial IMEI...", color = Color(0xFF94A3B8), fontSize = 13.sp)
  }

  /**
   * A null contentDescription makes accessibility services skip the icon, treating it as
   * decoration beside the text field.
   */
  internal val searchScannerIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.QrCodeScanner,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Color(0xFF64748B)
    )
  }

  /**
   * The Box centres the 22dp icon only when the caller's slot gives it more room than the icon
   * itself.
   */
  internal val cameraScanIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      Icon(
        Icons.Default.CameraAlt,
        contentDescription = "Scan Barcode",
        modifier = Modifier.size(22.dp),
        tint = Color.White
      )
    }
  }

  /**
   * A smaller variant of imeiBadge (8.5sp text with 4dp/1dp padding against 9sp with 5dp/2dp), for
   * tighter rows.
   */
  internal val smallImeiBadge: @Composable () -> Unit = {
    Text(
      "IMEI",
      modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
      color = Color.White,
      fontSize = 8.5.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * The RowScope receiver lets this be passed directly as the content of a Row-based slot such as
   * a text button.
   */
  internal val clearCartLabel: @Composable RowScope.() -> Unit = {
    Text("Kosongkan", color = Color(0xFFEF4444), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
  }

  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.Delete,
      contentDescription = "Hapus",
      modifier = Modifier.size(16.dp),
      tint = Color(0xFFEF4444)
    )
  }

  /**
   * A shorter placeholder than searchPlaceholder, with the same colour and size, for narrower
   * search fields.
   */
  internal val shortSearchPlaceholder: @Composable () -> Unit = {
    Text("Ketik nama / scan IMEI...", color = Color(0xFF94A3B8), fontSize = 13.sp)
  }

  /**
   * Identical to searchScannerIcon; it is kept as a separate instance so either field's icon can
   * change alone.
   */
  internal val shortSearchScannerIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.QrCodeScanner,
      contentDescription = null,
      modifier = Modifier.size(18.dp),
      tint = Color(0xFF64748B)
    )
  }

  /**
   * Same icon, size and centring as cameraScanIcon.
   */
  internal val shortSearchCameraIcon: @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
      Icon(
        Icons.Default.CameraAlt,
        contentDescription = "Scan Barcode",
        modifier = Modifier.size(22.dp),
        tint = Color.White
      )
    }
  }

  internal val imeiBadge: @Composable () -> Unit = {
    Text(
      "IMEI",
      modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
      color = Color.White,
      fontSize = 9.sp,
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * When emitted as the last item of a lazy list, this leaves 80dp of blank space below the final
   * row.
   */
  internal val listBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(80.dp))
  }

  /**
   * One of three close icons that differ only in tint (TextMuted, dark slate and white), so
   * callers pick one that contrasts with its background.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Tutup", tint = TextMuted)
  }

  /**
   * With no colour or size given, the text takes its style and colour from the surrounding text
   * field's defaults.
   */
  internal val imeiSearchPlaceholder: @Composable () -> Unit = {
    Text("Cari / scan nomor IMEI...")
  }

  internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = null, tint = TextMuted)
  }

  internal val darkCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Tutup", tint = Color(0xFF0F172A))
  }

  /**
   * Icon, 3dp gap and label are laid out left to right by the enclosing Row.
   */
  internal val viewDraftsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(13.dp), tint = Color.White)
    Spacer(Modifier.width(3.dp))
    Text("Lihat", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * Same 13dp icon and 3dp gap as viewDraftsButtonContent, so the two draft buttons line up.
   */
  internal val pullDraftButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(13.dp), tint = Color.White)
    Spacer(Modifier.width(3.dp))
    Text("Tarik", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * A bare red icon in RowScope form, so it can fill a button body without a label.
   */
  internal val deleteDraftIcon: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color(0xFFEF4444))
  }

  internal val whiteCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Tutup", tint = Color.White)
  }

  /**
   * At 36dp with a muted slate tint, this is the largest icon here.
   */
  internal val emptyCartIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.Storefront,
      contentDescription = null,
      modifier = Modifier.size(36.dp),
      tint = Color(0xFF334155)
    )
  }

  /**
   * This matches printButtonContent in icon size, gap and text style, so both buttons look alike
   * side by side.
   */
  internal val whatsAppButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = null, modifier = Modifier.size(17.dp), tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text("WA", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black)
  }

  /**
   * The 6dp spacer sets the gap between the print icon and its label.
   */
  internal val printButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Print, contentDescription = null, modifier = Modifier.size(17.dp), tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text("Cetak", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black)
  }
}
