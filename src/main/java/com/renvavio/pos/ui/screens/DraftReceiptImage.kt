/*
 * Turns a draft into a shareable PNG. loadStoreLogoBitmap fetches the store logo off the main
 * thread. shareDraftAsImageToWhatsApp draws the header, item lines, totals and bank rows from top
 * to bottom on a white canvas. It then writes the picture to the app cache and sends it through a
 * FileProvider URI with an ACTION_SEND intent aimed at WhatsApp.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.FileProvider
import com.renvavio.pos.utils.ImageUtils
import java.io.File
import java.net.URL
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The store's logo: inline base64, or a path or URL on the store's server; null when it can't be had. */
internal suspend fun loadStoreLogoBitmap(context: Context, logo: String, baseUrl: String): Bitmap? = withContext(Dispatchers.IO) {
    when {
        logo.isBlank() -> null
        // Strings starting with "data:" or longer than 100 characters are treated as inline
        // base64. Anything else is treated as a URL or a path.
        logo.startsWith("data:") || logo.length > 100 -> ImageUtils.decodeBase64ToBitmap(logo)
        else -> try {
            // A relative path is joined to baseUrl with exactly one slash between them: a base of
            // "srv/" and a logo of "/img/a.png" give "srv/img/a.png".
            val url = if (logo.startsWith("http")) logo else baseUrl.trimEnd('/') + "/" + logo.trimStart('/')
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            // Any failure to open or read the stream yields null, and the receipt is then drawn
            // without a logo.
            null
        }
    }
}

/**
 * Draws the draft as a receipt-like picture (logo, lines, totals, bank accounts), keeps it in the
 * cache that the FileProvider shares, and hands it with [text] to WhatsApp.
 */
internal fun shareDraftAsImageToWhatsApp(
    context: Context,
    cartId: String,
    draftDate: String,
    customerName: String,
    storeName: String,
    logo: Bitmap?,
    items: List<Map<String, Any>>,
    totalQty: Int,
    subtotal: Double,
    discount: Double,
    totalSale: Double,
    bankInfos: List<String>,
    isSuratJalan: Boolean,
    text: String,
) {
    val fmt = NumberFormat.getNumberInstance(Locale("id", "ID"))
    val width = 576
    val lineHeight = 30f
    val logoHeight = logo?.let { 120 } ?: 0
    // Sets the row budget for the bitmap height. The drawing uses 3 header rows, 2 per item, 1
    // quantity row, up to 3 total rows and 1 per bank line, so the base of 8 leaves spare room.
    // With a logo, 3 items, 2 banks and no discount: 8 + 6 + 2 = 16 rows, and the height is 120 +
    // 40 + 16 × 30 = 640 px.
    val lines = 8 + items.size * 2 + bankInfos.size + (if (discount > 0) 1 else 0)
    val bitmap = Bitmap.createBitmap(width, (logoHeight + 40 + lines * lineHeight).toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 22f }
    val bold = Paint(paint).apply { typeface = Typeface.DEFAULT_BOLD; textSize = 26f }
    var y = 20f
    logo?.let {
        // The logo is scaled to 120 px high with its width kept in proportion. maxOf guards
        // against a zero height.
        canvas.drawBitmap(Bitmap.createScaledBitmap(it, logoHeight * it.width / maxOf(1, it.height), logoHeight, true), 24f, y, null)
        y += logoHeight
    }
    // y is advanced before drawing, so it marks the text baseline. Right-hand text ends 24 px from
    // the right edge, placed by measuring its width.
    fun row(left: String, right: String = "", p: Paint = paint) {
        y += lineHeight
        canvas.drawText(left, 24f, y, p)
        if (right.isNotEmpty()) canvas.drawText(right, width - 24f - p.measureText(right), y, p)
    }
    row(storeName, p = bold)
    row(if (isSuratJalan) "SURAT JALAN" else "DRAFT PESANAN", cartId)
    row(draftDate, customerName)
    items.forEach {
        val qty = (it["qty"] as? Number)?.toInt() ?: 1
        val price = (it["price"] as? Number)?.toDouble() ?: 0.0
        row(it["name"]?.toString() ?: "Produk")
        // Delivery notes leave the line total empty.
        row("  $qty x ${fmt.format(price)}", if (isSuratJalan) "" else fmt.format(price * qty))
    }
    row("Jumlah barang", "$totalQty")
    // Totals are left out for delivery notes. The discount row appears only when the discount is
    // above zero.
    if (!isSuratJalan) {
        row("Subtotal", fmt.format(subtotal))
        if (discount > 0) row("Diskon", "-" + fmt.format(discount))
        row("TOTAL", "Rp " + fmt.format(totalSale), bold)
    }
    bankInfos.forEach { row(it) }

    val dir = File(context.cacheDir, "drafts").apply { mkdirs() }
    // Characters other than letters, digits and dashes become underscores. Sharing the same cartId
    // again overwrites the earlier picture.
    val file = File(dir, cartId.replace(Regex("[^A-Za-z0-9-]"), "_") + ".png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The authority must match a FileProvider declared by the app, and the file must lie under a
    // path that provider shares; otherwise getUriForFile throws.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        setPackage("com.whatsapp")
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, text)
        // The read permission lets the receiving app open the URI. NEW_TASK is needed when context
        // is not an Activity.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(intent)
    } catch (e: android.content.ActivityNotFoundException) {
        // No WhatsApp on this phone: any app that takes a picture.
        context.startActivity(Intent.createChooser(intent.setPackage(null), "Bagikan Draft").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
