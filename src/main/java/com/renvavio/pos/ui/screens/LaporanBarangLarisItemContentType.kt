/*
 * Reports a null content type for every index after reading items[index].
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.TransaksiBarangGroupDto

internal fun laporanBarangLarisItemContentType(items: List<TransaksiBarangGroupDto>): (Int) -> Any? =
    { index ->
        items[index]
        null
    }
