package com.renvavio.pos.hardware

import com.renvavio.pos.data.api.ReceiptDataDto
import com.renvavio.pos.data.api.ReceiptItemDto
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.text.NumberFormat
import java.util.Locale

/**
 * ESC/POS Command Builder
 * 
 * Builder pattern untuk membangun raw bytes printer thermal 58mm/80mm.
 * Mendukung encoding GBK untuk karakter Non-Latin dan styling text.
 * 
 * @param is80mm true untuk menggunakan maximum 48 karakter per baris
 */
class EscPosBuilder(private val is80mm: Boolean = false) {

    /**
     * Content built so far; reset() clears it, and build() returns a copy, so the builder can keep
     * appending afterwards.
     */
    private val stream = ByteArrayOutputStream()
    /**
     * Text is encoded as GBK, and characters GBK cannot map become replacement bytes.
     * Charset.forName throws if the runtime lacks GBK.
     */
    private val charset: Charset = Charset.forName("GBK")
    
    // Maximum characters per line based on paper width
    // 58mm printers: ~32 characters, 80mm printers: ~48 characters
    private val maxChars: Int = if (is80mm) 48 else 32

    // --- COMMANDS CONSTANTS ---
    companion object {
        val ESC_INIT = byteArrayOf(0x1B, 0x40)              // ESC @ - Initialize printer
        val ESC_ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)  // ESC a 0 - Left align
        val ESC_ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01) // ESC a 1 - Center align
        val ESC_ALIGN_RIGHT = byteArrayOf(0x1B, 0x61, 0x02) // ESC a 2 - Right align
        val ESC_BOLD_ON = byteArrayOf(0x1B, 0x45, 0x01)     // ESC E 1 - Bold on
        val ESC_BOLD_OFF = byteArrayOf(0x1B, 0x45, 0x00)    // ESC E 0 - Bold off
        val ESC_DOUBLE_HEIGHT = byteArrayOf(0x1B, 0x21, 0x10) // ESC ! 16 - Double height
        val ESC_DOUBLE_WIDTH = byteArrayOf(0x1B, 0x21, 0x20) // ESC ! 32 - Double width
        val ESC_DOUBLE_SIZE = byteArrayOf(0x1B, 0x21, 0x30) // ESC ! 48 - Double h+w
        val ESC_NORMAL_SIZE = byteArrayOf(0x1B, 0x21, 0x00) // ESC ! 0 - Normal size
        val ESC_FEED_LINE = byteArrayOf(0x0A)               // Line feed (LF)
        val ESC_CUT_PAPER = byteArrayOf(0x1D, 0x56, 0x41, 0x00) // GS V 65 0 - Full cut
    }

    /**
     * Initialize/reset printer to default state
     */
    init {
        // Every byte array starts with ESC @, so each print begins from the printer's default
        // modes.
        reset()
    }

    fun reset(): EscPosBuilder {
        stream.reset()
        stream.write(ESC_INIT)
        return this
    }

    // --- CONFIGURATION METHODS ---

    fun alignLeft(): EscPosBuilder {
        stream.write(ESC_ALIGN_LEFT)
        return this
    }

    fun alignCenter(): EscPosBuilder {
        stream.write(ESC_ALIGN_CENTER)
        return this
    }

    fun alignRight(): EscPosBuilder {
        stream.write(ESC_ALIGN_RIGHT)
        return this
    }

    fun bold(enable: Boolean = true): EscPosBuilder {
        stream.write(if (enable) ESC_BOLD_ON else ESC_BOLD_OFF)
        return this
    }

    fun doubleSize(enable: Boolean = true): EscPosBuilder {
        stream.write(if (enable) ESC_DOUBLE_SIZE else ESC_NORMAL_SIZE)
        return this
    }

    // --- TEXT OUTPUT ---

    /**
     * Append text without line feed
     */
    fun text(str: String): EscPosBuilder {
        stream.write(str.toByteArray(charset))
        return this
    }

    /**
     * Append text with line feed at the end
     */
    fun line(str: String = ""): EscPosBuilder {
        if (str.isNotEmpty()) {
            stream.write(str.toByteArray(charset))
        }
        stream.write(ESC_FEED_LINE)
        return this
    }

    /**
     * Print a divider line (all same character)
     */
    fun divider(char: Char = '-'): EscPosBuilder {
        line(char.toString().repeat(maxChars))
        return this
    }

    /**
     * Print two-column layout: Left aligned text and Right aligned text.
     * Automatically calculates space between them to span maximum character width.
     * 
     * @param left Left text (e.g. "Product Name")
     * @param right Right text (e.g. "Rp 10.000")
     */
    fun twoColumn(left: String, right: String): EscPosBuilder {
        // Widths count String characters, not encoded bytes. Example with 32 columns: right
        // "10.000" (6) leaves 26 for left. If right is longer than the line, this goes negative.
        val availableSpace = maxChars - right.length
        
        // Too-long left text is cut to availableSpace - 1 characters plus one space, so it never
        // touches the right text. A negative width leaves only the space.
        val paddedLeft = if (left.length > availableSpace) {
            // Truncate left text if it's too long, leaving 1 space before right text
            left.substring(0, maxOf(0, availableSpace - 1)) + " "
        } else {
            // Pad left text to align right text at the end
            left.padEnd(availableSpace, ' ')
        }
        
        line(paddedLeft + right)
        return this
    }

    /**
     * Feed lines (blank lines)
     */
    fun feed(lines: Int = 3): EscPosBuilder {
        repeat(lines) {
            stream.write(ESC_FEED_LINE)
        }
        return this
    }

    /**
     * Full paper cut (with 3 lines feed prior)
     */
    fun cut(): EscPosBuilder {
        feed(3)
        stream.write(ESC_CUT_PAPER)
        return this
    }

    /**
     * Compile all commands into ByteArray
     */
    fun build(): ByteArray {
        return stream.toByteArray()
    }

    // --- RECEIPT FORMATTER ENGINE ---

    /**
     * Generate a professional receipt from ReceiptDataDto using commands above.
     */
    fun formatReceipt(receipt: ReceiptDataDto): ByteArray {
        // The id-ID locale groups thousands with '.', so 10000 prints as "10.000".
        val formatIdr = NumberFormat.getNumberInstance(Locale("id", "ID"))
        
        // Drops anything appended earlier, so repeated calls never stack receipts.
        reset()
        
        // 1. HEADER (Store Identity)
        alignCenter()
            .doubleSize(true)
            .bold(true)
            .line(receipt.storeName)
            .doubleSize(false)
            .bold(false)
        
        if (!receipt.storeAddress.isNullOrBlank()) {
            line(receipt.storeAddress)
        }
        if (!receipt.storePhone.isNullOrBlank()) {
            line("Telp: ${receipt.storePhone}")
        }
        
        divider('=')
        
        // 2. RECEIPT DETAILS
        alignLeft()
        // An empty right column pads the label to the full width. Values longer than that are
        // truncated to width - 1.
        twoColumn("No Nota : ${receipt.receiptNo}", "")
        twoColumn("Tgl     : ${receipt.date}", "")
        twoColumn("Kasir   : ${receipt.cashier}", "")
        twoColumn("Pelanggan: ${receipt.customer}", "")
        
        divider('-')
        
        // 3. LINE ITEMS
        for (item in receipt.items) {
            // 1. Baris pertama: Nama Barang (Mandiri, mendapatkan 100% lebar struk agar tidak terpotong)
            line(item.name)
            
            // 2. Baris kedua: Rincian Kuantitas dan Subtotal (Kolom kiri dan kanan tabulasi)
            val qtyLine = "${item.qty} x ${formatIdr.format(item.price)}"
            // The subtotal is printed as given, not recomputed from qty × price.
            val subtotalVal = formatIdr.format(item.subtotal)
            
            // Letakkan Rincian Qty di kiri (dengan sekadar spasi indentasi) dan Subtotal di kanan
            twoColumn("  $qtyLine", subtotalVal)
        }
        
        divider('-')
        
        // 4. SUMMARY
        twoColumn("Subtotal", "Rp ${formatIdr.format(receipt.subtotal)}")
        
        // Hanya cetak diskon jika bernilai lebih besar dari 0
        if (receipt.discount > 0) {
            // The discount line only appears for positive discounts. The minus sign is written
            // here, so discount is expected to be positive.
            twoColumn("Diskon", "-Rp ${formatIdr.format(receipt.discount)}")
        }
        
        bold(true)
        twoColumn("TOTAL BAYAR", "Rp ${formatIdr.format(receipt.total)}")
        bold(false)
        
        divider('-')
        
        // 5. PAYMENT
        twoColumn("METODE", receipt.paymentMethod.uppercase())
        twoColumn("DIBAYAR", "Rp ${formatIdr.format(receipt.paid)}")
        
        // The change line is omitted when change is zero or negative.
        if (receipt.change > 0) {
            twoColumn("KEMBALI", "Rp ${formatIdr.format(receipt.change)}")
        }
        
        divider('=')
        
        // 6. FOOTER
        alignCenter()
        if (!receipt.footerText.isNullOrBlank()) {
            line(receipt.footerText)
        }
        line("Terima Kasih Atas Kunjungan Anda")
        
        // Print and cut
        feed(3)
        // cut() feeds three more lines, so six line feeds come before the cut.
        cut()
        
        return build()
    }
}
