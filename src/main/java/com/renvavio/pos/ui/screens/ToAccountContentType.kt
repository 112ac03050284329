/*
 * Wraps a per-account content-type function as an index lookup into the destination account list.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.BankAccountDto

class ToAccountContentType(
    private val contentType: (BankAccountDto) -> Any?,
    private val items: List<BankAccountDto>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
