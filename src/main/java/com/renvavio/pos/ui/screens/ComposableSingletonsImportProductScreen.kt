/*
 * Holds fixed composable lambdas that draw parts of a CSV product import screen: back,
 * template-download and file-pick button labels, four numbered step badges, a menu icon and a
 * filling-rules panel. Each lambda is a property of a singleton object, so one instance is built
 * once and reused whenever a caller passes it into a content slot. None takes parameters or reads
 * state, so each one always draws the same thing. Size, background and click handling come from
 * whatever slot hosts them.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Warning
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

/** Shared, state-free composable content used by the product import screen. */
object ComposableSingletonsImportProductScreen {
    /**
     * The RowScope receiver means this can only run where a row scope is available, such as a
     * row-style content slot. The null contentDescription makes accessibility services skip the
     * icon and read the "Kembali" text instead.
     */
    internal val backButtonContent: @Composable (RowScope.() -> Unit) =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color(0xFF475569),
            )
            Spacer(Modifier.width(3.dp))
            Text("Kembali", color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }

    /**
     * The icon and text share one green tint so they read as a single label. A fractional size
     * like 11.5.sp is valid because sp is a float unit.
     */
    internal val downloadTemplateButtonContent: @Composable (RowScope.() -> Unit) =
        {
            Icon(Icons.Default.CloudDownload, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color(0xFF059669))
            Spacer(Modifier.width(6.dp))
            Text("Unduh Template CSV", color = Color(0xFF059669), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        }

    /**
     * This panel has no parameters. It draws a header row, a 12dp gap, then four numbered rule
     * sections split by pale dividers, all inside 16dp padding on every side.
     */
    internal val fillingRulesPanel: @Composable (() -> Unit) =
        {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFFD97706))
                    Spacer(Modifier.width(8.dp))
                    Text("Ketentuan & Tutorial Pengisian Data (PENTING)", color = Color(0xFF92400E), fontSize = 13.5.sp, fontWeight = FontWeight.Black)
                }
                Spacer(Modifier.height(12.dp))
                // spacedBy puts 10dp between every child, dividers included. Four sections plus
                // three dividers make seven children, so there are six gaps totalling 60dp, and
                // each divider ends up with 10dp above and below it.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("1. Format dan Urutan Kolom (8 Kolom):", color = Color(0xFF0F172A), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                        // The column list and the example 2000000 are literal text. They are not
                        // derived from any data, so they stay the same whatever the import code
                        // accepts.
                        Text("Urutan harus mutlak: Kode, Nama, Kategori, Stok, Harga Jual, Harga Modal, Tipe, IMEI. Input harga dan stok WAJIB angka bulat tanpa titik. Contoh: 2000000", color = Color(0xFF64748B), fontSize = 11.sp, lineHeight = 15.sp)
                    }
                    HorizontalDivider(color = Color(0xFFFEF3C7))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("2. Ketentuan Tipe Produk:", color = Color(0xFF0F172A), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                        Text("Gunakan kata 'IMEI' untuk HP/Tablet yang butuh pelacakan serial, dan 'Standar' untuk Aksesoris/Barang umum.", color = Color(0xFF64748B), fontSize = 11.sp, lineHeight = 15.sp)
                    }
                    HorizontalDivider(color = Color(0xFFFEF3C7))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("3. Karakter yang Dilarang:", color = Color(0xFF0F172A), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                        // This text tells the user that the listed symbols are removed
                        // automatically. Nothing in this lambda removes them.
                        Text("Hindari penggunaan simbol ( , ) ( : ) ( ; ) ( ' ) pada kolom Nama dan SKU. Sistem akan menghapusnya secara otomatis jika terdeteksi.", color = Color(0xFF64748B), fontSize = 11.sp, lineHeight = 15.sp)
                    }
                    HorizontalDivider(color = Color(0xFFFEF3C7))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("4. Simpan Sebagai CSV (UTF-8):", color = Color(0xFF0F172A), fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                        Text("Saat menyimpan file dari Excel, pilih format CSV (Comma Delimited) agar data terbaca sempurna oleh sistem POS.", color = Color(0xFF64748B), fontSize = 11.sp, lineHeight = 15.sp)
                    }
                }
            }
        }

    /**
     * The Box has no size or background modifier, so it wraps the digit tightly. The white text
     * only shows up against a colour drawn by the enclosing container.
     */
    internal val stepOneBadge: @Composable (() -> Unit) =
        {
            Box(contentAlignment = Alignment.Center) {
                Text("1", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
            }
        }

    internal val stepTwoBadge: @Composable (() -> Unit) =
        {
            Box(contentAlignment = Alignment.Center) {
                Text("2", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
            }
        }

    internal val stepThreeBadge: @Composable (() -> Unit) =
        {
            Box(contentAlignment = Alignment.Center) {
                Text("3", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
            }
        }

    /**
     * No colour is given here, so Text falls back to the ambient content colour of the slot it is
     * placed in.
     */
    internal val pickFileButtonContent: @Composable (RowScope.() -> Unit) =
        {
            Text("Pilih File", fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
        }

    /**
     * The explicit red overrides the host's content colour. This makes the label look different
     * from the default "Pilih File" label.
     */
    internal val changeFileButtonContent: @Composable (RowScope.() -> Unit) =
        {
            Text("Ganti File", color = Color(0xFFEF4444), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }

    /**
     * This badge follows the same pattern as the first three badges, differing only in its digit.
     */
    internal val stepFourBadge: @Composable (() -> Unit) =
        {
            Box(contentAlignment = Alignment.Center) {
                Text("4", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
            }
        }

    /**
     * This is the only element here with a non-null contentDescription. Screen readers announce it
     * as "Menu", while its white tint still needs a darker background from the host.
     */
    internal val menuIcon: @Composable (() -> Unit) =
        {
            Box(contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Menu, contentDescription = "Menu", modifier = Modifier.size(22.dp), tint = Color.White)
            }
        }
}
