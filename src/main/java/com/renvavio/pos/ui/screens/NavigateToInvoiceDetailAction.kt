/*
 * Click handler that passes its fixed invoiceTargetRoute to onNavigateTo whenever it is invoked.
 */
package com.renvavio.pos.ui.screens

internal class NavigateToInvoiceDetailAction(
    val onNavigateTo: Function1<String, Unit>,
    val invoiceTargetRoute: String
) : Function0<Unit> {
    override fun invoke() { onNavigateTo(invoiceTargetRoute) }
}
