/*
 * Draws one card of a lazy list of online transactions: the element at the given index is cast to
 * TransaksiOnlineItemDto, shown in a full-width rounded Surface whose colours depend on whether it
 * is void, and the card body is built by ItemCardContent. Every constructor value except items is
 * forwarded there unchanged, so state writes from the body reach the surrounding screen.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.TransaksiOnlineItemDto
import com.renvavio.pos.data.api.TransaksiOnlineResponseDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Has no state of its own, so one instance can serve every row, with each row picking its element
 * by index.
 */
class ItemContent(
    private val items: List<Any?>,
    private val onNavigateToDetailNota: (Int) -> Unit,
    private val rupiahFormat: NumberFormat,
    private val canAccessTrackingResi: Boolean,
    private val scope: CoroutineScope,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val targetSaleId: MutableState<Int?>,
    private val targetReceiptNo: MutableState<String>,
    private val inputResi: MutableState<String>,
    private val inputKurir: MutableState<String>,
    private val showResiDialog: MutableState<Boolean>,
    private val trackingModalItem: MutableState<Pair<String, String>?>,
    private val isLoading: MutableState<Boolean>,
    private val startDateIso: MutableState<String>,
    private val endDateIso: MutableState<String>,
    private val reportData: MutableState<TransaksiOnlineResponseDto?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // items must hold only TransaksiOnlineItemDto at every rendered index, or this cast throws
        // ClassCastException.
        val dto = items[index] as TransaksiOnlineItemDto
        // Cancelled transactions get a highlighted card
        val isVoid = dto.isBatal || dto.kategoriTab == "batal"
        // Fill and border both follow isVoid, so a row with isBatal false but kategoriTab "batal"
        // still gets the void colours.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = if (isVoid) Color(0xFFFFF1F2) else Color.White,
            border = BorderStroke(1.dp, if (isVoid) Color(0xFFFECDD3) else Color(0xFFE2E8F0)),
            content = ItemCardContent(dto, isVoid, onNavigateToDetailNota, rupiahFormat, canAccessTrackingResi, scope, viewModel, context, targetSaleId, targetReceiptNo, inputResi, inputKurir, showResiDialog, trackingModalItem, isLoading, startDateIso, endDateIso, reportData)
        )
    }
}
