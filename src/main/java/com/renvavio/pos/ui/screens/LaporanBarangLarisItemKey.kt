package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.TransaksiBarangGroupDto

// Adapts an (index, item) key function to the index-based form used by the lazy list.
internal fun laporanBarangLarisItemKey(
    key: (Int, TransaksiBarangGroupDto) -> Any,
    items: List<TransaksiBarangGroupDto>,
): (Int) -> Any =
    { index -> key(index, items[index]) }
