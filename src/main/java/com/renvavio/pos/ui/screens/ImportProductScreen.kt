/*
 * Guides the user through importing products from a semicolon-separated CSV file, using four
 * numbered cards. The template card writes a sample file to app storage, and the file card reads a
 * picked file's whole text into selectedFileContent. The import card passes that text and the
 * screen's states to runImportInBackground in a coroutine. isProcessing disables the import button
 * and shows progress, and a non-null sweetAlertData shows a result dialog that leads back to the
 * previous screen. ProductToolScaffold supplies the shared top bar and scrolling body.
 */
package com.renvavio.pos.ui.screens

import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.SweetAlertModal
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.io.File
import kotlinx.coroutines.launch

// The eight columns, in the order the rules panel states and runImportInBackground reads.
private const val CSV_TEMPLATE =
    "Kode;Nama;Kategori;Stok;Harga Jual;Harga Modal;Tipe;IMEI\n" +
        "IP15-128;iPhone 15 128GB;HP;0;15000000;13500000;IMEI;\n" +
        "CASE-A15;Softcase Galaxy A15;AKSESORIS;10;35000;15000;Standar;\n"

/**
 * Bulk import of products from a CSV file into the local catalogue, in four steps: template,
 * rules, file, import.
 */
@Composable
fun ImportProductScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateBack: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the whole file as text, read in one go; blank means no file yet, which the import
    // button checks.
    val selectedFileContent = remember { mutableStateOf("") }
    val selectedFileName = remember { mutableStateOf<String?>(null) }
    val isProcessing = remember { mutableStateOf(false) }
    // Title and message for the result dialog; null keeps the dialog hidden.
    val sweetAlertData = remember { mutableStateOf<Pair<String, String>?>(null) }

    // GetContent returns null when the user backs out, and the earlier selection then stays as it
    // was.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            try {
                // A null stream makes !! throw, which lands in the catch below like any read
                // error; when reading fails, both file states keep their earlier values.
                selectedFileContent.value = context.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }
                // Falls back to "file.csv" when the URI has no last path segment.
                selectedFileName.value = uri.lastPathSegment ?: "file.csv"
            } catch (e: Exception) {
                Toast.makeText(context, "Gagal membaca file: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    ProductToolScaffold(
        "IMPORT PRODUK", "Database / Barang atau Jasa / Import CSV",
        ComposableSingletonsImportProductScreen.menuIcon, ComposableSingletonsImportProductScreen.backButtonContent,
        onOpenDrawer, onNavigateBack
    ) {
        ImportStep(ComposableSingletonsImportProductScreen.stepOneBadge, "Unduh template CSV") {
            // writeText replaces any earlier template of the same name. getExternalFilesDir can
            // return null when shared storage is unavailable, and the app's internal files folder
            // is used then.
            OutlinedButton(
                onClick = {
                    // Saved in the app's Download folder; the user fills it in a spreadsheet.
                    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                    val file = File(dir, "template_import_produk.csv").apply { writeText(CSV_TEMPLATE) }
                    Toast.makeText(context, "Template disimpan: ${file.absolutePath}", Toast.LENGTH_LONG).show()
                },
                border = BorderStroke(1.dp, Color(0xFF059669)),
                content = ComposableSingletonsImportProductScreen.downloadTemplateButtonContent
            )
        }
        // The rules panel comes as a ready-made lambda, so this step passes it as the content
        // argument instead of a trailing block.
        ImportStep(
            ComposableSingletonsImportProductScreen.stepTwoBadge,
            "Baca ketentuan pengisian",
            ComposableSingletonsImportProductScreen.fillingRulesPanel
        )
        ImportStep(ComposableSingletonsImportProductScreen.stepThreeBadge, "Pilih file CSV") {
            val name = selectedFileName.value
            // The picker button shows until a file has been read; after that, the file name, a row
            // count and a button to choose another file take its place.
            if (name == null) {
                Button(
                    onClick = { filePicker.launch("*/*") },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF)),
                    content = ComposableSingletonsImportProductScreen.pickFileButtonContent
                )
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The count skips blank lines and subtracts one for the header, so a header
                    // plus two products shows "2 baris data".
                    Text(
                        "$name (${selectedFileContent.value.lines().count { it.isNotBlank() } - 1} baris data)",
                        color = Color(0xFF0F172A),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    // Reopens the same picker; a newly read file replaces both the content and the
                    // name.
                    TextButton(onClick = { filePicker.launch("*/*") }, content = ComposableSingletonsImportProductScreen.changeFileButtonContent)
                }
            }
        }
        ImportStep(ComposableSingletonsImportProductScreen.stepFourBadge, "Mulai import") {
            // The progress bar appears above the button only while an import runs.
            if (isProcessing.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = Color(0xFF0066FF))
                Text("Mengimpor produk ke database...", color = Color(0xFF64748B), fontSize = 11.sp)
            }
            // enabled follows isProcessing, which the click sets before launching, so a second tap
            // cannot start another import while one is underway.
            Button(
                onClick = {
                    if (selectedFileContent.value.isBlank()) {
                        // Nothing is imported without file content; return@Button leaves only this
                        // click handler.
                        Toast.makeText(context, "Pilih file CSV terlebih dahulu!", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    isProcessing.value = true
                    scope.launch {
                        // Receives the states themselves rather than their values, so results can
                        // be written back through them from inside the coroutine.
                        runImportInBackground(viewModel.db, viewModel, selectedFileContent, isProcessing, sweetAlertData, context)
                    }
                },
                enabled = !isProcessing.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
            ) {
                Text(if (isProcessing.value) "Memproses..." else "Import Sekarang", fontWeight = FontWeight.Bold)
            }
        }
    }

    // Always shown as a success; its only action clears the data and leaves the screen through
    // onNavigateBack.
    sweetAlertData.value?.let { (title, message) ->
        SweetAlertModal(
            type = AlertType.SUCCESS,
            title = title,
            message = message,
            actionText = "OK, Kembali ke Produk",
            onAction = {
                sweetAlertData.value = null
                onNavigateBack()
            }
        )
    }
}

/** One numbered step: dark badge with its number, title, then its content. */
@Composable
private fun ImportStep(badge: @Composable () -> Unit, title: String, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        shadowElevation = 1.dp
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge lambda is drawn inside a 28 dp circle with a dark fill.
                Surface(modifier = Modifier.size(28.dp), shape = CircleShape, color = Color(0xFF0F172A), content = badge)
                Spacer(Modifier.width(10.dp))
                Text(title, color = Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.Black)
            }
            // content runs in the Column with 8 dp spacing below the header row.
            content()
        }
    }
}

/** The top bar and scrolling body that the product import and label export screens share. */
@Composable
internal fun ProductToolScaffold(
    title: String,
    subtitle: String,
    menuIcon: @Composable () -> Unit,
    backContent: @Composable RowScope.() -> Unit,
    onOpenDrawer: () -> Unit,
    onNavigateBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // The top bar is a plain Surface rather than a material app bar, so statusBarsPadding keeps
    // its row below the status bar. The body is one vertically scrolling Column with 14 dp padding
    // and 12 dp between children.
    Scaffold(
        topBar = {
            Surface(modifier = Modifier.fillMaxWidth(), color = Color.White, shadowElevation = 2.dp) {
                Row(
                    modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The whole 40 dp square is the drawer button; menuIcon only draws inside it.
                    Surface(
                        modifier = Modifier.size(40.dp).clickable { onOpenDrawer() },
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFF090E1A),
                        content = menuIcon
                    )
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(title, color = Color(0xFF0F172A), fontSize = 14.5.sp, fontWeight = FontWeight.Black)
                        Text(subtitle, color = Color(0xFF64748B), fontSize = 10.5.sp)
                    }
                    // backContent fills the TextButton's RowScope, so the caller decides the text
                    // and icon of the back action.
                    TextButton(onClick = onNavigateBack, content = backContent)
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color(0xFFF8FAFC))
                .verticalScroll(rememberScrollState())
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
}
