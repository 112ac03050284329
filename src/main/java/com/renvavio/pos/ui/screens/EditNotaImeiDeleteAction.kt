/*
 * Callback object that only records the IMEI entry and its group's product name in imeiToDelete;
 * it deletes nothing itself.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

internal class EditNotaImeiDeleteAction(
    private val imeiEntry: ImeiDetailEntry,
    private val itm: GroupedEditNotaItem,
    private val imeiToDelete: MutableState<Pair<ImeiDetailEntry, String>?>
) : () -> Unit {
    override fun invoke() {
        imeiToDelete.value = Pair(imeiEntry, itm.productName)
    }
}
