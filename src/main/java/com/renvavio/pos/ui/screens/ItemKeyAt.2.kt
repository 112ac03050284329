package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.DailyTrxItemDto

class ItemKeyAt(
    private val key: (DailyTrxItemDto) -> Any,
    private val items: List<DailyTrxItemDto>,
) : (Int) -> Any {
    /**
     * index must lie within items, else get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
