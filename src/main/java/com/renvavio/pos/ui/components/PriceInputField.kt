package com.renvavio.pos.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import java.util.Locale

/**
 * ══════════════════════════════════════════════════════════════════════════════
 * REUSABLE PRICE INPUT FIELD
 * ══════════════════════════════════════════════════════════════════════════════
 *
 * Commercial Best Practices:
 * 1. Auto-select all text     → satu klik langsung bisa replace
 * 2. Thousand separator       → 150000 → "150.000" agar mudah scan secara visual
 * 3. Auto-append prefix       → "Rp" tampil otomatis tanpa perlu user ketik
 * 4. ImeAction.Done           → keyboard langsung menampilkan tombol "Selesai"
 *
 * Parameters:
 * - value         : Nilai saat ini dalam satuan angka penuh (e.g. 150000.0)
 * - onValueChange : Callback saat nilai berubah (mengembalikan Double)
 * - label         : Label yang muncul di atas field. null = tanpa label
 * - placeholder   : Teks placeholder saat field kosong
 * - prefixText    : Teks sebelum angka, e.g. "Rp " untuk rupiah
 * - isError       : Tampilkan border merah jika true
 * - imeAction     : Aksi keyboard (default: Done)
 * - onImeAction   : Callback saat tombol Done/Go/Next ditekan
 */
@Composable
fun PriceInputField(
    value         : Double,
    onValueChange : (Double) -> Unit,
    modifier      : Modifier       = Modifier,
    label         : String?        = null,
    placeholder   : String         = "0",
    prefixText    : String         = "Rp ",
    enabled       : Boolean        = true,
    readOnly      : Boolean        = false,
    textStyle     : TextStyle      = TextStyle(
        color      = Color(0xFF0F172A),
        fontSize   = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Default
    ),
    isError       : Boolean        = false,
    imeAction     : ImeAction      = ImeAction.Done,
    onImeAction   : () -> Unit     = {}
) {
    // Kept across recompositions so the formatter is built once. id-ID groups thousands with ".",
    // and those dots are stripped again when the next input is parsed.
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }

    // State internal menggunakan TextFieldValue untuk kontrol cursor/selection yang presisi
    var tfv by remember(value) {
        // The cursor starts after the last character. Zero and negative values give "", so the
        // placeholder shows instead of "0".
        mutableStateOf(
            TextFieldValue(
                text      = formatDouble(fmt, value),
                selection = TextRange(formatDouble(fmt, value).length)
            )
        )
    }

    OutlinedTextField(
        value = tfv,

        onValueChange = { raw ->
            // Strip semua karakter selain digit agar formatter konsisten
            val digits = raw.text.filter { it.isDigit() }
            val num    = digits.toDoubleOrNull() ?: 0.0

            val formatted = when {
                // digits holds only digit characters, so blank means empty. A cleared field shows
                // the placeholder but still reports 0.0.
                digits.isBlank() -> ""
                // The input holds digits only, so toLong drops nothing. With the id-ID grouping,
                // 150000 becomes "150.000". Very long digit runs saturate at Long.MAX_VALUE, while
                // num still carries the larger Double.
                num > 0          -> fmt.format(num.toLong())  // format ribuan
                else             -> "0"                        // strip leading zeros
            }

            tfv = TextFieldValue(
                text      = formatted,
                selection = TextRange(formatted.length)        // cursor selalu di ujung
            )
            onValueChange(num)
        },

        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { focusState ->
                if (focusState.isFocused && tfv.text.isNotBlank()) {
                    // Selecting everything on focus lets the first keystroke replace the old
                    // amount. This only runs when there is text, since an empty field has nothing
                    // to select.
                    tfv = tfv.copy(
                        selection = TextRange(0, tfv.text.length) // select all teks
                    )
                }
            },

        enabled   = enabled,
        readOnly  = readOnly,
        textStyle = textStyle,

        label = if (label != null) {
            { Text(text = label, color = Color(0xFF64748B), fontSize = 13.sp) }
        } else null,

        placeholder = {
            Text(
                text     = placeholder,
                color    = Color(0xFF94A3B8),
                fontSize = 14.sp
            )
        },

        prefix = if (prefixText.isNotBlank()) {
            { Text(
                text       = prefixText,
                color      = Color(0xFF64748B),
                fontSize   = 14.sp,
                fontWeight = FontWeight.Bold
            )}
        } else null,

        isError         = isError,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction    = imeAction
        ),
        keyboardActions = KeyboardActions(
            onDone = { onImeAction() },
            onGo   = { onImeAction() },
            onNext = { onImeAction() }
        ),
        singleLine  = true,
        shape       = RoundedCornerShape(12.dp),
        colors      = OutlinedTextFieldDefaults.colors(
            focusedContainerColor   = Color.White,
            unfocusedContainerColor = Color(0xFFF8FAFC),
            focusedBorderColor      = Color(0xFF2563EB),
            unfocusedBorderColor    = Color(0xFFCBD5E1)
        )
    )
}

// ── Helper: format Double → String, return "" jika 0 ────────────────────────────────
private fun formatDouble(fmt: NumberFormat, d: Double): String =
    if (d <= 0.0) "" else fmt.format(d.toLong())
