/*
 * Builds a lazy-list key for an index by passing that index and its group to the supplied
 * function.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.TransaksiKategoriGroupDto

class LaporanKategoriItemKey(
    private val key: (Int, TransaksiKategoriGroupDto) -> Any,
    private val items: List<TransaksiKategoriGroupDto>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(
        index,
        items[index]
    )
}
