/*
 * Adapts a per-item content-type function to index lookup over the list; an out-of-range index
 * throws.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.DailyTrxItemDto

class ContentTypeAt(
    private val contentType: (DailyTrxItemDto) -> Any?,
    private val items: List<DailyTrxItemDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
