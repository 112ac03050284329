/*
 * Turns a per-item key function into a key lookup by list index.
 */
package com.renvavio.pos.ui.screens

internal class PaymentMethodKey(private val key: Function1<String, Any>, private val items: List<String>) : Function1<Int, Any> {

	override fun invoke(index: Int): Any = key(items[index])
}
