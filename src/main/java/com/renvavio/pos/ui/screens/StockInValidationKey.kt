/*
 * Maps an index to a key computed from both that index and the validation PO stored at it.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.ValidationPoDto

class StockInValidationKey(
    private val key: (index: Int, item: ValidationPoDto) -> Any,
    private val items: List<ValidationPoDto>
) {
    fun invoke(index: Int): Any =
        key(index, items[index])
}
