/*
 * Maps a list index to its bank string's content type via the lambda.
 */
package com.renvavio.pos.ui.screens

class StockInPaymentBankContentType(private val contentType: (String) -> Any?, private val items: List<String>) {
    operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
