/*
 * Turns a per-account key function into an index-based key lookup over the destination list.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.BankAccountDto

class ToAccountKey(
    private val key: (BankAccountDto) -> Any?,
    private val items: List<BankAccountDto>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = key(items[index])
}
