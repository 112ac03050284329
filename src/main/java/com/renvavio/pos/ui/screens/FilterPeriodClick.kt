/*
 * Acts as the click handler for one period filter chip. It works out the start and end dates for
 * the chosen period and writes them, the period and a cleared account into Compose states owned by
 * the calling screen. It then reloads expenses and bank accounts in a coroutine, with isLoading
 * set around the reload. Implementing () -> Unit lets an instance go straight into an onClick.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.ExpenseDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Selects a period chip: sets its date range (empty for "Semua"), clears the account input so the
 * form preselects again from the reloaded accounts, and reloads the period's expenses.
 */
internal class FilterPeriodClick(
    private val period: String,
    private val sdf: SimpleDateFormat,
    private val selectedFilterPeriod: MutableState<String>,
    private val tglMulai: MutableState<String>,
    private val tglSelesai: MutableState<String>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val viewModel: PosViewModel,
    private val pengeluaranData: MutableState<List<ExpenseDto>>,
    private val inputAccountId: MutableState<String>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Both bounds start from now. For example, on the 15th, "7 Hari" moves from back to the
        // 9th, so today counts as one of the seven days, and "Bulan Ini" moves it to the 1st.
        val from = Calendar.getInstance()
        when (period) {
            "Hari Ini" -> Unit
            "7 Hari" -> from.add(Calendar.DAY_OF_YEAR, -6)
            "Bulan Ini" -> from.set(Calendar.DAY_OF_MONTH, 1)
        }
        selectedFilterPeriod.value = period
        // Only "Semua" gets empty bounds; any label not matched above keeps from at today.
        tglMulai.value = if (period == "Semua") "" else sdf.format(from.time)
        tglSelesai.value = if (period == "Semua") "" else sdf.format(Calendar.getInstance().time)
        // Cleared before the load, so the form sees no account until the new list arrives; on
        // success it becomes the first account's id, or stays empty when there are none.
        inputAccountId.value = ""
        isLoading.value = true
        scope.launch {
            // Empty date strings become null, so "Semua" sends no bound at either end.
            viewModel.repository.getPengeluaranData(tglMulai.value.ifEmpty { null }, tglSelesai.value.ifEmpty { null })
                .onSuccess { data ->
                    pengeluaranData.value = data.expenses.map { ExpenseDto(it.id, it.kategori, it.nominal, it.keterangan, it.namaBank, it.tanggal) }
                    inputAccountId.value = data.bankAccounts.firstOrNull()?.id?.toString().orEmpty()
                }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat pengeluaran", Toast.LENGTH_SHORT).show() }
            isLoading.value = false
        }
    }
}
