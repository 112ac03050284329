/*
 * Draws one filter-period chip in a lazy list. The entry at the index is taken as a String period
 * and compared with the shared selected-period state to choose the colour. A click runs a
 * remembered FilterPeriodClick built from the screen's MutableState holders (dates, loading flag,
 * ExpenseDto list, account id), and FilterItemContent draws the chip's inner content.
 */
package com.renvavio.pos.ui.screens

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renvavio.pos.data.api.ExpenseDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

import java.text.SimpleDateFormat

import kotlinx.coroutines.CoroutineScope

internal class PengeluaranItemContent(
    val items: List<Any?>,
    val sdfDate: SimpleDateFormat,
    val scope: CoroutineScope,
    val viewModel: PosViewModel,
    val context: Context,
    val selectedFilterPeriodState: MutableState<String>,
    val tglMulaiState: MutableState<String>,
    val tglSelesaiState: MutableState<String>,
    val isLoadingState: MutableState<Boolean>,
    val pengeluaranDataState: MutableState<List<ExpenseDto>>,
    val inputAccountIdState: MutableState<String>,
) {
    // Renders one filter period chip; the selected period is highlighted.
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Every entry in items must be a String; any other value throws ClassCastException here.
        val period = (items[index] as String)
        val sel = selectedFilterPeriodState.value == period
        // The handler is rebuilt only when one of these keys changes; the MutableState holders are
        // not keys, so the handler keeps the instances it was first built with.
        val onClick = remember(period, sdfDate, scope, viewModel, context) {
            FilterPeriodClick(period,sdfDate,selectedFilterPeriodState,tglMulaiState,tglSelesaiState,scope,isLoadingState,viewModel,pengeluaranDataState,inputAccountIdState,context)
        }
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = RoundedCornerShape(8.dp),
            color = if (sel) Color(0xFFEF4444) else Color(0xFFF1F5F9)
        ) {
            FilterItemContent(
                sel,
                period
            )
        }
    }
}
