/*
 * Renders one daily financial report entry as a white, rounded, bordered card inside a lazy list.
 * The class holds the whole report list plus the scope, view model, context, formatter and four
 * state holders. invoke picks the report at the given index and passes it, with all of these, to
 * LaporanKeuanganDetailItem, which draws the card body. The MutableState holders are passed as the
 * same objects, not copies, so the caller and the card share them.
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
import com.renvavio.pos.data.api.DailyFinancialReportDto
import com.renvavio.pos.data.api.DailyTrxItemDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * items must be the list the lazy list was sized from, because invoke indexes it directly.
 */
class DailyFinancialItemContent(
    private val items: List<DailyFinancialReportDto>,
    private val scope: CoroutineScope,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val rupiahFormat: NumberFormat,
    private val selectedDateForDetail: MutableState<String?>,
    private val showDetailSheet: MutableState<Boolean>,
    private val isLoadingDailyTrx: MutableState<Boolean>,
    private val dailyTrxList: MutableState<List<DailyTrxItemDto>>
) {
    // Renders one daily report card of the financial report list.
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, e.g. index 3 on a three-element
        // list.
        val dto = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {
            // The trailing () calls what LaporanKeuanganDetailItem(...) returns, so the card body
            // is drawn inside this Surface on every recomposition.
            LaporanKeuanganDetailItem(
                scope,
                viewModel,
                context,
                dto,
                rupiahFormat,
                selectedDateForDetail,
                showDetailSheet,
                isLoadingDailyTrx,
                dailyTrxList
            )()
        }
    }
}
