/*
 * Plain JUnit tests of EscPosBuilder.formatReceipt that read its bytes back as GBK text to check
 * the layout. receipt() builds one fixed two-item sale, and the tests vary only its discount and
 * change. The checks cover the init and cut commands, and label-value lines padded to the paper
 * width of 32 or 48 columns. They also check that zero-amount lines are left out and that
 * formatting twice gives the same bytes.
 */
package com.renvavio.pos.hardware

import com.renvavio.pos.data.api.ReceiptDataDto
import com.renvavio.pos.data.api.ReceiptItemDto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.charset.Charset

class EscPosBuilderTest {
    private val gbk = Charset.forName("GBK")

    private fun receipt(discount: Double = 0.0, change: Double = 0.0) = ReceiptDataDto(
        storeName = "Toko Maju",
        receiptNo = "INV-001",
        date = "2026-12-17 10:00",
        cashier = "Ani",
        customer = "Umum",
        items = listOf(
            ReceiptItemDto("Kabel USB", 2, 15000.0, 30000.0),
            ReceiptItemDto("Casing HP", 1, 25000.0, 25000.0),
        ),
        subtotal = 55000.0,
        discount = discount,
        total = 55000.0 - discount,
        paymentMethod = "Tunai",
        paid = 60000.0,
        change = change,
        footerText = "Barang yang sudah dibeli tidak dapat ditukar",
    )

    @Test
    fun receiptCarriesStoreItemsTotalAndEndsWithCut() {
        val bytes = EscPosBuilder(is80mm = false).formatReceipt(receipt(change = 5000.0))
        val text = String(bytes, gbk)
        assertArrayEquals(EscPosBuilder.ESC_INIT, bytes.copyOfRange(0, 2))
        assertTrue(text.contains("Toko Maju"))
        assertTrue(text.contains("Kabel USB\n"))
        // The padding is the width minus both texts. 32 - 12 for "  2 x 15.000" - 6 for "30.000"
        // gives 14 spaces, so the amount ends at column 32.
        assertTrue(text.contains("  2 x 15.000" + " ".repeat(32 - 12 - 6) + "30.000\n"))
        assertTrue(text.contains("Casing HP\n"))
        assertTrue(text.contains("TOTAL BAYAR" + " ".repeat(32 - 11 - 9) + "Rp 55.000\n"))
        assertTrue(text.contains("METODE" + " ".repeat(32 - 6 - 5) + "TUNAI\n"))
        assertTrue(text.contains("KEMBALI"))
        assertTrue(text.contains("Barang yang sudah dibeli tidak dapat ditukar\n"))
        assertFalse(text.contains("Diskon"))
        // The last 10 bytes are six line feeds followed by ESC_CUT_PAPER, which is therefore 4
        // bytes long.
        val tail = bytes.copyOfRange(bytes.size - 10, bytes.size)
        assertArrayEquals(ByteArray(6) { 0x0A } + EscPosBuilder.ESC_CUT_PAPER, tail)
    }

    @Test
    fun paperWidthSetsTheLineWidth() {
        val narrow = String(EscPosBuilder(false).formatReceipt(receipt(discount = 5000.0)), gbk)
        val wide = String(EscPosBuilder(true).formatReceipt(receipt(discount = 5000.0)), gbk)
        assertTrue(narrow.contains("\n" + "=".repeat(32) + "\n"))
        assertFalse(narrow.contains("=".repeat(33)))
        assertTrue(wide.contains("\n" + "=".repeat(48) + "\n"))
        assertTrue(wide.contains("Diskon" + " ".repeat(48 - 6 - 9) + "-Rp 5.000\n"))
        assertFalse(wide.contains("KEMBALI"))
    }

    @Test
    fun repeatedFormattingDoesNotStackReceipts() {
        val builder = EscPosBuilder()
        val first = builder.formatReceipt(receipt())
        // A second call on the same builder must not append to the bytes of the first receipt.
        assertArrayEquals(first, builder.formatReceipt(receipt()))
    }
}
