/*
 * Shows a card where the user picks an analytics date range, either from named presets or as a
 * custom start and end chosen with platform date pickers, and reports it through onApplyFilter as
 * two yyyy-MM-dd strings plus a label. The applied range lives in startDateIso and endDateIso and
 * is shown on the card through formatDisplay, while selectedPreset holds the label. Picking a
 * preset recomputes the range with calculatePreset and reports it at once. "Kustom" opens a dialog
 * whose draft dates come from openDatePicker and are committed only on confirm. The Terapkan
 * button re-sends whatever range is currently applied.
 */
package com.renvavio.pos.ui.components

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
fun AnalyticsPeriodFilterCard(
    modifier: Modifier = Modifier,
    title: String = "Filter Periode Analitik",
    subtitle: String = "Pilih rentang tanggal data omset, laba, dan penjualan toko",
    initialStartDate: String? = null,
    initialEndDate: String? = null,
    onApplyFilter: (startDate: String, endDate: String, label: String) -> Unit
) {
    // The context is needed only to build the platform DatePickerDialog in openDatePicker.
    val context = LocalContext.current
    // This yyyy-MM-dd pattern is the one format for stored state, the callback arguments and the
    // picker results. It is remembered once so every helper formats and parses with the same
    // instance.
    val sdfIso = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    // Used only for the label on the card: a day without leading zero, a short Indonesian month
    // name and a four-digit year.
    val sdfDisplay = remember { SimpleDateFormat("d MMM yyyy", Locale("id", "ID")) }

    // Selected preset label; dates handed in by the caller are a custom range
    var selectedPreset by remember { mutableStateOf(if (initialStartDate == null && initialEndDate == null) "Bulan Ini" else "Kustom") }

    // Initial ISO dates
    val initStart = remember {
        // A caller-supplied date is taken as is, without parsing. If it is malformed,
        // formatDisplay falls back to showing the raw string.
        if (initialStartDate != null) initialStartDate
        else {
            // With no start given, the default is day 1 of the current month in the device's
            // default time zone.
            val cal = Calendar.getInstance()
            cal.set(Calendar.DAY_OF_MONTH, 1)
            sdfIso.format(cal.time)
        }
    }
    val initEnd = remember {
        if (initialEndDate != null) initialEndDate
        else {
            val cal = Calendar.getInstance()
            // getActualMaximum gives the real length of the current month (28 to 31), so the
            // default end is that month's last day.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
            sdfIso.format(cal.time)
        }
    }

    // This is the applied range. It changes only when a preset is picked or the custom dialog is
    // confirmed, never while the dialog's draft dates are being edited.
    var startDateIso by remember { mutableStateOf(initStart) }
    var endDateIso by remember { mutableStateOf(initEnd) }

    // Visibility flags: the first opens the preset menu anchored under the range text, the second
    // shows the custom dialog.
    var showDropdown by remember { mutableStateOf(false) }
    var showCustomDialog by remember { mutableStateOf(false) }

    // Helper to derive preset ranges
    fun calculatePreset(preset: String): Pair<String, String> {
        // A fresh Calendar on each call makes every preset relative to the moment it is clicked,
        // not to when the card was first composed.
        val cal = Calendar.getInstance()
        val today = sdfIso.format(cal.time)
        return when (preset) {
            "Hari Ini" -> {
                today to today
            }
            "Kemarin" -> {
                // Adding to DAY_OF_YEAR rolls over month and year boundaries, so on the 1st of a
                // month "yesterday" is the last day of the month before.
                cal.add(Calendar.DAY_OF_YEAR, -1)
                val yesterday = sdfIso.format(cal.time)
                yesterday to yesterday
            }
            "7 Hari", "7 Hari Terakhir" -> {
                val end = today
                // Going back 6 days gives 7 days counting both ends. For example, today the 10th
                // gives a start of the 4th.
                cal.add(Calendar.DAY_OF_YEAR, -6)
                val start = sdfIso.format(cal.time)
                start to end
            }
            "30 Hari", "30 Hari Terakhir" -> {
                val end = today
                // Going back 29 days gives 30 days inclusive, ending today.
                cal.add(Calendar.DAY_OF_YEAR, -29)
                val start = sdfIso.format(cal.time)
                start to end
            }
            "Bulan Kemarin" -> {
                // Calendar clamps the day when the month shrinks, so stepping back from the 31st
                // lands on the earlier month's last day before day 1 is set.
                cal.add(Calendar.MONTH, -1)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                val start = sdfIso.format(cal.time)
                // getActualMaximum is read after moving to the earlier month, so a February end
                // becomes the 28th or 29th.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                val end = sdfIso.format(cal.time)
                start to end
            }
            else -> { // Bulan Ini
                // Any label not matched above, including "Bulan Ini", yields the whole current
                // month from day 1 to its last day.
                cal.set(Calendar.DAY_OF_MONTH, 1)
                val start = sdfIso.format(cal.time)
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                val end = sdfIso.format(cal.time)
                start to end
            }
        }
    }

    // Display formatted date range
    fun formatDisplay(sIso: String, eIso: String): String {
        // The card shows both dates in the display format. If either string fails to parse, the
        // raw ISO strings are shown instead.
        return try {
            val dStart = sdfIso.parse(sIso)
            val dEnd = sdfIso.parse(eIso)
            if (dStart != null && dEnd != null) {
                "${sdfDisplay.format(dStart)} – ${sdfDisplay.format(dEnd)}"
            } else {
                "$sIso – $eIso"
            }
        } catch (e: Exception) {
            "$sIso – $eIso"
        }
    }

    Surface(
        modifier = modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        shadowElevation = 1.dp,
        border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFE2E8F0))
    ) {
        Column(
            modifier = Modifier.padding(14.dp)
        ) {
            // Title row
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(
                    modifier = Modifier.size(36.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFFEDE9FE)
                ) {
                }
                Spacer(modifier = Modifier.width(10.dp))
                Column {
                    Text(
                        text = title,
                        color = Color(0xFF0F172A),
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = subtitle,
                        color = Color(0xFF64748B),
                        fontSize = 11.sp
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Actions row (Dropdown + Apply Button)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(androidx.compose.foundation.BorderStroke(1.2.dp, Color(0xFFE2E8F0)), RoundedCornerShape(8.dp))
                    .background(Color.White),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left side: period dropdown
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable { showDropdown = true }
                        .padding(horizontal = 10.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The range text is recomputed from state on each recomposition, so it follows
                    // every preset pick and dialog confirmation.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Default.CalendarToday,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color(0xFF64748B)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // Display Formatted Range
                        Text(
                            text = formatDisplay(startDateIso, endDateIso),
                            color = Color(0xFF0F172A),
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp,
                            maxLines = 1
                        )
                    }

                    // Placed inside the clickable Box so the menu opens under the range text and
                    // closes on an outside tap through onDismissRequest.
                    DropdownMenu(
                        expanded = showDropdown,
                        onDismissRequest = { showDropdown = false },
                        modifier = Modifier
                            .background(Color.White)
                            .width(220.dp)
                    ) {
                        // The labels here are the ones passed to calculatePreset and sent back as
                        // the callback label. "Kustom" alone opens the dialog instead of computing
                        // a range.
                        val presets = listOf(
                            "Hari Ini",
                            "Kemarin",
                            "7 Hari Terakhir",
                            "30 Hari Terakhir",
                            "Bulan Ini",
                            "Bulan Kemarin",
                            "Kustom"
                        )
                        // An item is highlighted when its label equals selectedPreset. The two
                        // "Terakhir" items also match the shorter "7 Hari" and "30 Hari" labels
                        // that calculatePreset accepts.
                        presets.forEach { preset ->
                            val isSelected = preset == selectedPreset || preset == "7 Hari Terakhir" && selectedPreset == "7 Hari" || preset == "30 Hari Terakhir" && selectedPreset == "30 Hari"
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = preset,
                                        color = if (isSelected) Color.White else Color(0xFF1E293B),
                                        fontSize = 12.5.sp,
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                                    )
                                },
                                onClick = {
                                    showDropdown = false
                                    if (preset == "Kustom") {
                                        // Choosing "Kustom" does not change selectedPreset or the
                                        // range. Both stay as they were until the dialog is
                                        // confirmed.
                                        showCustomDialog = true
                                    } else {
                                        // State is updated before the callback, so the card
                                        // already shows the new range when the caller reacts to
                                        // it.
                                        selectedPreset = preset
                                        val (sIso, eIso) = calculatePreset(preset)
                                        startDateIso = sIso
                                        endDateIso = eIso
                                        onApplyFilter(sIso, eIso, preset)
                                    }
                                },
                                modifier = Modifier
                                    .background(if (isSelected) Color(0xFF0284C7) else Color.Transparent)
                            )
                        }
                    }
                }

                // Right Side: Quick Apply Accent Button
                Button(
                    onClick = {
                        onApplyFilter(startDateIso, endDateIso, selectedPreset)
                    },
                    modifier = Modifier
                        .fillMaxHeight(),
                    shape = RoundedCornerShape(topStart = 0.dp, topEnd = 7.dp, bottomEnd = 7.dp, bottomStart = 0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4F46E5)),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
                ) {
                    // The button re-sends the applied range and label without recomputing the
                    // preset. A "Hari Ini" range applied on an earlier day is therefore sent
                    // unchanged.
                    Text(
                        text = "Terapkan",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.5.sp
                    )
                }
            }
        }
    }

    // Custom date range dialog
    if (showCustomDialog) {
        // Because these are remembered inside the if, they are dropped when the dialog closes.
        // Each opening starts the drafts from the currently applied range.
        var tempStart by remember { mutableStateOf(startDateIso) }
        var tempEnd by remember { mutableStateOf(endDateIso) }

        // Confirm commits tempStart and tempEnd, the earlier date first whatever order they were
        // picked in. Dismissing by tapping outside or with "Batal" leaves the applied range untouched.
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { showCustomDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        showCustomDialog = false
                        selectedPreset = "Kustom"
                        startDateIso = minOf(tempStart, tempEnd)
                        endDateIso = maxOf(tempStart, tempEnd)
                        onApplyFilter(startDateIso, endDateIso, "Kustom")
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4F46E5))
                ) {
                    Text("Terapkan Periode", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                androidx.compose.material3.TextButton(onClick = { showCustomDialog = false }) {
                    Text("Batal", color = Color(0xFF64748B))
                }
            },
            title = {
                Text("Periode Kustom", fontWeight = FontWeight.Bold)
            },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The drafts below hold ISO strings. Because yyyy-MM-dd is zero-padded, the
                    // minOf and maxOf calls at confirm put them in date order. For example, a
                    // start on the 20th and an end on the 5th of the same month are swapped on
                    // confirm.
                    Text(
                        text = "Tentukan tanggal mulai dan akhir untuk menyaring data analitik:",
                        color = Color(0xFF64748B),
                        fontSize = 11.5.sp
                    )
                    Spacer(modifier = Modifier.height(14.dp))

                    // Start Date picker
                    Text("Tanggal Mulai:", color = Color(0xFF334155), fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(4.dp))
                    // Tapping opens the picker seeded with the draft start. Only tempStart changes
                    // when a date is picked, not the applied range.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { openDatePicker(sdfIso, context, tempStart) { tempStart = it } },
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFFF8FAFC),
                        border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFCBD5E1))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFF4F46E5))
                            Spacer(modifier = Modifier.width(8.dp))
                            // The draft is shown as its raw yyyy-MM-dd string, not in the card's
                            // display format.
                            Text(text = tempStart, color = Color(0xFF0F172A), fontWeight = FontWeight.Bold, fontSize = 13.sp)
                        }
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // End Date picker
                    Text("Tanggal Selesai:", color = Color(0xFF334155), fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(4.dp))
                    // Same as the start field, but the picker is seeded from and writes back to
                    // tempEnd.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { openDatePicker(sdfIso, context, tempEnd) { tempEnd = it } },
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFFF8FAFC),
                        border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFCBD5E1))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Default.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFF4F46E5))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(text = tempEnd, color = Color(0xFF0F172A), fontWeight = FontWeight.Bold, fontSize = 13.sp)
                        }
                    }
                }
            }
        )
    }
}

/**
 * Opens a platform date picker positioned on currentDateIso and reports the chosen day through
 * onDateSelected as a yyyy-MM-dd string formatted with the given sdfIso.
 */
private fun openDatePicker(sdfIso: SimpleDateFormat, context: android.content.Context, currentDateIso: String, onDateSelected: (String) -> Unit) {
    // Starts at the current day, which remains the initial selection if currentDateIso cannot be
    // parsed.
    val calendar = Calendar.getInstance()
    try {
        // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
        // forward instead of throwing.
        val parsed = sdfIso.parse(currentDateIso)
        if (parsed != null) {
            calendar.time = parsed
        }
    } catch (e: Exception) {
        // fallback to today
    }
    
    // Calendar months are zero-based, and DatePickerDialog expects the same zero-based month, so
    // the value is passed on unchanged.
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    // show() returns at once. The listener runs later, only when the user sets a date, so
    // cancelling the picker leaves the draft untouched.
    DatePickerDialog(
        context,
        { _, y, m, d ->
            val selectedCal = Calendar.getInstance()
            // The listener's month is also zero-based, matching Calendar.set. The time of day left
            // in selectedCal is dropped by the date-only format.
            selectedCal.set(y, m, d)
            val formatted = sdfIso.format(selectedCal.time)
            onDateSelected(formatted)
        },
        year,
        month,
        day
    ).show()
}
