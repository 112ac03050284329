/*
 * Turns a per-item content-type function into a lookup by index over a fixed list.
 */
package com.renvavio.pos.ui.screens

internal class PaymentMethodContentType(private val contentType: Function1<String, Any?>, private val items: List<String>) : Function1<Int, Any?> {

	override fun invoke(index: Int): Any? = contentType(items[index])
}
