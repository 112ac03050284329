/*
 * Renders one day's financial summary card and, on a button tap, loads that day's transaction rows
 * into state holders that the caller owns and passes in. The class is itself a `@Composable () ->
 * Unit`, so a caller builds one per day and invokes it like a composable lambda. The tap handler
 * first writes all four holders synchronously and only then launches the fetch in the supplied
 * scope. Every later write checks that `selectedDateForDetail` still equals this card's `tanggal`,
 * so only the most recently tapped card can fill the list or clear the loading flag.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.DailyFinancialReportDto
import com.renvavio.pos.data.api.DailyTrxItemDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// One day's summary card (omset, modal, laba, pengeluaran, profit) with a button that opens
// the day's transactions.
class LaporanKeuanganDetailItem(
    private val scope: CoroutineScope,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val day: DailyFinancialReportDto,
    private val rupiahFormat: NumberFormat,
    private val selectedDateForDetail: MutableState<String?>,
    private val showDetailSheet: MutableState<Boolean>,
    private val isLoadingDailyTrx: MutableState<Boolean>,
    private val dailyTrxList: MutableState<List<DailyTrxItemDto>>,
) : @Composable () -> Unit {
    /**
     * Reads `day` directly on each composition and keeps nothing with `remember`, so the card
     * shows whatever the DTO held when this instance was built.
     */
    @Composable
    override fun invoke() {
                    // Spacing of 6.dp between children applies to every row below, on top of the
                    // explicit spacers.
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.CalendarToday, null, Modifier.size(16.dp), tint = Color(0xFF0066FF))
                            Spacer(Modifier.width(6.dp))

                            // The raw `tanggal` string is shown as given. The cleaned-up form is
                            // only built for the API call in the click handler.
                            Text(day.tanggal, color = Color(0xFF0066FF), fontSize = 14.sp, fontWeight = FontWeight.Black)
                            // A weighted spacer takes all leftover width in the Row, which pushes
                            // the badge to the right edge.
                            Spacer(Modifier.weight(1f))
                            // A corner radius larger than half the badge height gives a full pill
                            // shape, because Compose clamps corner sizes to the shape's bounds.
                            Surface(
                                shape = RoundedCornerShape(50.dp),
                                color = Color(0xFFEFF6FF)
                            ) {
                                // The badge receives the whole day object, not just the date text.
                                DailyTanggalBadge(day)
                            }
                        }
                        Spacer(Modifier.height(4.dp))

                        // Each amount row puts the label at the left edge and the value at the
                        // right edge, with the gap between them stretched by SpaceBetween.
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(
                                "OMSET (KOTOR)",
                                color = Color(0xFF94A3B8),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // The "Rp " prefix is added here, and `rupiahFormat` supplies only the
                            // number. With a dot-grouping instance, 1500000 prints as "Rp
                            // 1.500.000". If the field is a floating type, `toLong()` drops the
                            // fraction, so 12500.75 shows as 12500.
                            Text(
                                "Rp " + rupiahFormat.format(day.omset.toLong()),
                                color = Color(0xFF0066FF),
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(
                                "MODAL (HPP)",
                                color = Color(0xFF94A3B8),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Cost of goods is shown in muted grey to set it apart from the
                            // revenue line above it.
                            Text(
                                "Rp " + rupiahFormat.format(day.hpp.toLong()),
                                color = Color(0xFF64748B),
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(
                                "LABA KOTOR",
                                color = Color(0xFF94A3B8),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Gross profit is taken from the DTO as is. This card does not compute
                            // it from `omset` and `hpp`.
                            Text(
                                "Rp " + rupiahFormat.format(day.labaKotor.toLong()),
                                color = Color(0xFFB45309),
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(
                                "PENGELUARAN",
                                color = Color(0xFF94A3B8),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Expenses are shown in red, and the value again comes straight from
                            // the DTO.
                            Text(
                                "Rp " + rupiahFormat.format(day.pengeluaran.toLong()),
                                color = Color(0xFFDC2626),
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The divider separates the component figures above from the net result
                        // below.
                        HorizontalDivider(Modifier.padding(vertical = 4.dp), color = Color(0xFFF1F5F9))
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "PROFIT BERSIH",
                                color = Color(0xFF0F172A),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Black
                            )
                            // A negative net profit still renders in green. NumberFormat places
                            // the minus sign after the prefix, so -25000 shows as "Rp -25.000"
                            // with a dot-grouping instance.
                            Text(
                                "Rp ${rupiahFormat.format(day.profitBersih.toLong())}",
                                color = Color(0xFF10B981),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                        // This adds extra space before the button, on top of the column's 6.dp
                        // spacing.
                        Spacer(Modifier.height(4.dp))

                        // ── Klik → buka bottom sheet ──
                        OutlinedButton(
                            onClick = {
                                selectedDateForDetail.value = day.tanggal
                                showDetailSheet.value = true
                                isLoadingDailyTrx.value = true
                                dailyTrxList.value = emptyList()
                                scope.launch {
                                    // Runs after the state writes above, so the sheet is already
                                    // open with the spinner and an empty list while the fetch is
                                    // in flight. Once another day is tapped this fetch writes
                                    // nothing, so rows of one day are never shown under another.
                                    try {
                                        // The date is normalised for the API. Surrounding blanks
                                        // are trimmed, a leading "#" and the blanks after it are
                                        // removed, and then the first 10 characters are kept. For
                                        // example, "#YYYY-MM-DD extra" becomes "YYYY-MM-DD".
                                        // Strings shorter than 10 characters pass through whole,
                                        // and an empty string stays empty.
                                        val dateOnly = day.tanggal.trim().let {
                                            if (it.startsWith("#")) it.removePrefix("#").trim() else it
                                        }.take(10)
                                        // The cleaned date goes to the view model. The raw
                                        // `tanggal` stays as the key that identifies which card
                                        // made the request.
                                        val rows = viewModel.apiFetchDailyTransactions(dateOnly)
                                        // The guard compares against the raw `tanggal`, not
                                        // `dateOnly`, because the raw value is what the click
                                        // handler wrote into `selectedDateForDetail`.
                                        if (selectedDateForDetail.value == day.tanggal) dailyTrxList.value = rows
                                    } catch (_: Exception) {
                                        // Any exception from the fetch leaves an empty list for
                                        // this day, so rows from an earlier attempt are not shown
                                        // after a failure.
                                        if (selectedDateForDetail.value == day.tanggal) dailyTrxList.value = emptyList()
                                        // The scope's dispatcher is not fixed by this class, so
                                        // the call switches to Main before showing the Toast,
                                        // which needs the main thread.
                                        withContext(Dispatchers.Main) {
                                            android.widget.Toast.makeText(
                                                context, "Gagal memuat logs transaksi!",
                                                android.widget.Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    } finally {
                                        // Runs on both success and failure, so the loading flag
                                        // cannot stay set after the shown day's request ends.
                                        if (selectedDateForDetail.value == day.tanggal) isLoadingDailyTrx.value = false
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth().height(38.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = Color(0xFF0066FF)
                            )
                        ) {
                            // The icon and label sit inside the button's Row content, separated by
                            // a fixed 6.dp gap.
                            Icon(
                                Icons.Default.ReceiptLong, contentDescription = null,
                                modifier = Modifier.size(15.dp), tint = Color(0xFF0066FF)
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                "LIHAT RINCIAN TRANSAKSI HARI INI →", fontSize = 11.sp,
                                fontWeight = FontWeight.Bold, color = Color(0xFF0066FF)
                            )
                        }
                    }
    }
}
