package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.TransaksiKategoriGroupDto

class LaporanKategoriItemContentType(
    private val items: List<TransaksiKategoriGroupDto>
) : (Int) -> Any? {

    // No content type is used; the item is only read to keep the index check.
    override fun invoke(index: Int): Any? {
        // An index outside items throws here, just as it does in the key lookup.
        items[index]
        return null
    }
}
