/*
 * A content-type function that returns null for every payment method string.
 */
package com.renvavio.pos.ui.screens

internal object PaymentMethodNullContentType : Function1<String, Nothing?> {
	override fun invoke(it: String): Nothing? = null
}
