/*
 * Turns the view model's product list into label triples of name, barcode and Rupiah price, and
 * offers two outputs. One writes the triples as an HTML table into an .xls file in the cache
 * directory and hands it to a share chooser through FileProvider. The other sends the same list to
 * the printer manager for stickers. The labels are rebuilt on every recomposition from the
 * collected products state, so both outputs use the current catalogue. LabelOption frames each
 * output with its icon, title, note and button.
 */
package com.renvavio.pos.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.io.File
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Product labels for the whole catalogue: an Excel sheet (code, name, price) to download or
 * share, or stickers on the Bluetooth thermal printer.
 */
@Composable
fun ExportLabelScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateBack: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collected as state, so a new product list recomposes the screen and rebuilds the labels.
    val products = viewModel.products.collectAsState()
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // toLong drops any fraction before formatting, so 25000.9 becomes "Rp 25.000". The triple
    // order is name, code, price.
    val labels = products.value.map { Triple(it.name, it.barcode, "Rp ${rupiahFormat.format(it.sellingPrice.toLong())}") }

    // Positional arguments: title, breadcrumb, menu icon, back button content, then the drawer and
    // back callbacks.
    ProductToolScaffold(
        "EXPORT LABEL", "Database / Barang atau Jasa / Label Harga",
        ComposableSingletonsExportLabelScreen.menuIcon, ComposableSingletonsExportLabelScreen.backButtonContent,
        onOpenDrawer, onNavigateBack
    ) {
        // The count is the size of the current product list.
        Text("${labels.size} label produk siap diekspor", color = Color(0xFF475569), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        LabelOption(ComposableSingletonsExportLabelScreen.excelIcon, "File Excel", "Kode, nama dan harga setiap produk dalam satu lembar.") {
            // The table columns are code, name, price; the destructuring reorders the triples to
            // match. The authority "<package>.fileprovider" must match a FileProvider declared in
            // the manifest, or getUriForFile throws.
            Button(
                onClick = {
                    // An HTML table saved as .xls opens in Excel and spreadsheet apps.
                    val rows = labels.joinToString("") { (name, code, price) -> "<tr><td>$code</td><td>$name</td><td>$price</td></tr>" }
                    val file = File(context.cacheDir, "label_produk.xls")
                    file.writeText("<table><tr><th>Kode</th><th>Nama</th><th>Harga</th></tr>$rows</table>")
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    val send = Intent(Intent.ACTION_SEND)
                        .setType("application/vnd.ms-excel")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(Intent.createChooser(send, "Bagikan Label Produk").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A), contentColor = Color.White),
                content = ComposableSingletonsExportLabelScreen.downloadButtonContent
            )
        }
        // The second option prints the same labels list that the Excel option writes.
        LabelOption(ComposableSingletonsExportLabelScreen.stickerIcon, "Stiker Thermal", "Satu stiker per produk lewat printer Bluetooth.") {
            Button(
                onClick = {
                    scope.launch {
                        // A suspend call inside the launched coroutine. Its Result picks the
                        // message, and the success message counts the labels sent.
                        viewModel.printerManager.printLabels(labels)
                            .onSuccess { Toast.makeText(context, "${labels.size} label berhasil dicetak!", Toast.LENGTH_SHORT).show() }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal mencetak label", Toast.LENGTH_SHORT).show() }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF), contentColor = Color.White),
                content = ComposableSingletonsExportLabelScreen.printButtonContent
            )
        }
    }
}

/** One export option: icon, title, note, then its button. */
@Composable
private fun LabelOption(icon: @Composable () -> Unit, title: String, note: String, action: @Composable () -> Unit) {
    // A white card with a light border and slight shadow holds each option.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        shadowElevation = 1.dp
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The icon and the title-and-note column share one row, centred vertically.
            Row(verticalAlignment = Alignment.CenterVertically) {
                icon()
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(title, color = Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.Black)
                    Text(note, color = Color(0xFF64748B), fontSize = 11.sp)
                }
            }
            // The option's button sits under the row at full card width.
            action()
        }
    }
}
