/*
 * Shares a draft order as an image to WhatsApp. It loads the store logo as a bitmap using the
 * stored base URL, then hands that bitmap, the draft's details and totals, the chosen bank
 * accounts and the message text to shareDraftAsImageToWhatsApp.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renvavio.pos.data.api.DraftDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun shareDraftReceiptAsImage(
    viewModel: PosViewModel,
    context: Context,
    storeLogo: String,
    draftTitle: String,
    draft: DraftDto,
    customerDisplay: String,
    storeName: String,
    itemsList: List<Map<String, Any>>,
    totalItemsCount: Int,
    subtotalNominal: Double,
    discountNominal: Double,
    finalTotalAmount: Double,
    selectedBankAccounts: SnapshotStateList<String>,
    waMessage: String,
    isSuratJalanMode: MutableState<Boolean>
) {
    val baseUrl = viewModel.tokenManager.baseUrl
    val logoBitmap = loadStoreLogoBitmap(context, storeLogo, baseUrl)

    // Uses the same date fallback as printing: draft date, then creation time, then "-".
    val draftDateStr = draft.date ?: draft.createdAt ?: "-"
    // The bank list is copied with toList and the surat jalan flag is read once, so later UI
    // changes do not alter this share.
    shareDraftAsImageToWhatsApp(
        context = context,
        cartId = draftTitle,
        draftDate = draftDateStr,
        customerName = customerDisplay,
        storeName = storeName,
        logo = logoBitmap,
        items = itemsList,
        totalQty = totalItemsCount,
        subtotal = subtotalNominal,
        discount = discountNominal,
        totalSale = finalTotalAmount,
        bankInfos = selectedBankAccounts.toList(),
        isSuratJalan = isSuratJalanMode.value,
        text = waMessage
    )
}
