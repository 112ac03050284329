/*
 * Key function that ignores its argument and always returns null.
 */
package com.renvavio.pos.ui.screens

object StockInPaymentBankNullKey {
    operator fun invoke(item: Any?): Any? = null
}
