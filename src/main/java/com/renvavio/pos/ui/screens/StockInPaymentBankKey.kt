/*
 * Applies the key lambda to the bank string at an index.
 */
package com.renvavio.pos.ui.screens

class StockInPaymentBankKey(private val key: (String) -> Any, private val items: List<String>) {
    operator fun invoke(index: Int): Any = key.invoke(items[index])
}
