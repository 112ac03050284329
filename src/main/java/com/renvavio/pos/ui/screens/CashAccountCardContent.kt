/*
 * Renders one account card: a header with a short badge, the account name, a KAS/BANK chip and
 * action buttons, then an optional account-number line, and finally the balance with limit usage.
 * The card keeps no state of its own. Each button writes into MutableState holders passed in by
 * the caller, which shows its dialogs when flags such as showSetorDanaDialog or
 * showEditRekeningDialog turn true. Delete is the only action that calls the view model here: it
 * runs on the caller's scope, reloads kasData and clears selection ids that still point at the
 * removed account. isCash gives cash cards an "Rp" badge, no delete button, no number line and
 * always "Tanpa Limit".
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.BankAccountDto
import com.renvavio.pos.data.api.KasRekeningResponseDto
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel

import java.text.NumberFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every MutableState argument is owned by the caller and only written here. rupiahFormat receives
 * whole numbers only, because every amount passes through toLong first.
 */
@Composable
internal fun CashAccountCardContent(
    isCash: Boolean,
    acc: BankAccountDto,
    iconBg: Color,
    iconTint: Color,
    scope: CoroutineScope,
    viewModel: PosViewModel,
    context: Context,
    selectedAccountForAction: MutableState<BankAccountDto?>,
    setorNominal: MutableState<String>,
    showSetorDanaDialog: MutableState<Boolean>,
    rekTipe: MutableState<String>,
    rekNamaBank: MutableState<String>,
    rekNomor: MutableState<String>,
    rekAtasNama: MutableState<String>,
    rekLimit: MutableState<String>,
    showEditRekeningDialog: MutableState<Boolean>,
    sweetAlertData: MutableState<Pair<String, String>?>,
    isLoading: MutableState<Boolean>,
    kasData: MutableState<KasRekeningResponseDto?>,
    opAccountId: MutableState<Int?>,
    trFromAccountId: MutableState<Int?>,
    trToAccountId: MutableState<Int?>,
    rupiahFormat: NumberFormat
) {
    // The spacedBy(8.dp) gap also applies to the optional number line, so cash cards come out one
    // row shorter.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // 1. Header Ikon & Nama Bank
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the badge and name all the width the action buttons leave, so the
            // 32dp buttons stay pinned to the right edge.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Surface(
                    modifier = Modifier.size(40.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = iconBg,
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // take(3) returns the whole name when it is shorter. For example, "BCA"
                        // stays "BCA", "Mandiri" becomes "MAN", and an empty name gives an empty
                        // badge.
                        Text(
                            text = if (isCash) "Rp" else acc.namaBank.take(3).uppercase(),
                            color = iconTint,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
                Spacer(modifier = Modifier.width(10.dp))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = acc.namaBank,
                        color = TextDark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Black,
                    )
                    // The chip text depends only on isCash, not on acc.tipeAkun.
                    Surface(
                        shape = RoundedCornerShape(50.dp),
                        color = Color(0xFFF1F5F9),
                    ) {
                        Text(
                            text = if (isCash) "KAS" else "BANK",
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = TextMuted,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // Tombol aksi sejajar horizontal
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Setting selectedAccountForAction before raising the flag means the dialog sees
                // the right account when it opens. Clearing setorNominal makes every deposit start
                // from an empty field.
                IconButton(
                    onClick = {
                        selectedAccountForAction.value = acc
                        setorNominal.value = ""
                        showSetorDanaDialog.value = true
                    }, // Tombol Setor Dana
                    modifier = Modifier.size(32.dp),
                ) {
                    Icon(Icons.Default.Add, contentDescription = "Setor Dana")
                }
                // Prefills the edit form from the card's account. The limit is truncated:
                // 2500000.75 becomes "2500000", and a zero or negative limit becomes "" so the
                // field shows blank.
                IconButton(
                    onClick = {
                        selectedAccountForAction.value = acc
                        rekTipe.value = acc.tipeAkun
                        rekNamaBank.value = acc.namaBank
                        rekNomor.value = acc.nomorRekening
                        rekAtasNama.value = acc.atasNama
                        rekLimit.value = if (acc.limitSaldo > 0.0) acc.limitSaldo.toLong().toString() else ""
                        showEditRekeningDialog.value = true
                    }, // Tombol Edit Atribut Rek
                    modifier = Modifier.size(32.dp),
                ) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit Rekening")
                }

                // Hanya untuk rekening bank (bukan kas tunai)
                if (!isCash) {
                    // Clicking launches a coroutine and returns at once. The loading flag covers
                    // the whole delete-and-reload sequence.
                    IconButton(
                        onClick = {
                            scope.launch {
                                // The flag is raised before the network work and lowered in
                                // finally, so it drops on both success and failure.
                                isLoading.value = true
                                try {
                                    // If this throws, the reload, the selection clearing and the
                                    // success alert are all skipped, and the user sees only the
                                    // toast.
                                    viewModel.deleteBankAccount(acc.id)
                                    // The whole kas data is fetched again rather than removing the
                                    // card locally. The caller's list then rebuilds without this
                                    // account.
                                    kasData.value = viewModel.getKasRekening()
                                    // Lepas pilihan yang masih menunjuk ke rekening ini
                                    if (opAccountId.value == acc.id) opAccountId.value = null
                                    // Each id is checked on its own because the same account may
                                    // be selected as operation target, transfer source and
                                    // transfer destination at once.
                                    if (trFromAccountId.value == acc.id) trFromAccountId.value = null
                                    if (trToAccountId.value == acc.id) trToAccountId.value = null
                                    // The caller renders this title/message pair as the success
                                    // alert.
                                    sweetAlertData.value = Pair("Berhasil", "Rekening ${acc.namaBank} dihapus")
                                } catch (e: Exception) {
                                    // Shows the exception's own message when it has one, otherwise
                                    // the fixed fallback text.
                                    Toast.makeText(context, e.message ?: "Gagal menghapus rekening", Toast.LENGTH_SHORT).show()
                                } finally {
                                    isLoading.value = false
                                }
                            }
                        },
                        modifier = Modifier.size(32.dp),
                    ) {
                        Icon(Icons.Default.Delete, contentDescription = "Hapus Rekening")
                    }
                }
            }
        }

        // Detail Rekening Nomor (Hanya Bank)
        if (!isCash) {
            // Shows the number and holder name in a monospace font so the digits line up. This
            // line appears for bank cards only.
            Text(
                text = "${acc.nomorRekening} · a/n ${acc.atasNama}",
                color = TextMuted,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace,
            )
        }

        HorizontalDivider(color = Color(0xFFF1F5F9))

        // 2. Informasi Saldo & Utilisasi Limit Dinamis
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Saldo Tersedia:",
                    color = TextMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
                // toLong truncates toward zero, so 1500.9 shows as 1500 and -250.5 as -250. The
                // colour still checks the untruncated saldo, so -0.4 shows as 0 but in red.
                Text(
                    text = "Rp ${rupiahFormat.format(acc.saldo.toLong())}",
                    color = if (acc.saldo < 0.0) Color(0xFFEF4444) else TextDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black,
                )
            }

            // Progress Limit Anggaran (Hanya untuk Kartu Bank)
            if (!isCash && acc.limitSaldo > 0.0) {
                // Division is safe because limitSaldo > 0 is checked just above. For example,
                // 4,500,000 used of 5,000,000 gives 0.9. Overspending 6,000,000 clamps to 1.0, and
                // a negative terpakaiBulanIni clamps to 0.0.
                val usage = (acc.terpakaiBulanIni / acc.limitSaldo).coerceIn(
                    minimumValue = 0.0,
                    maximumValue = 1.0,
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End,
                ) {
                    // The limit is truncated like the balance, so fractional rupiah never appear.
                    Text(
                        text = "Limit: Rp ${rupiahFormat.format(acc.limitSaldo.toLong())}",
                        color = TextMuted,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(
                        modifier = Modifier.height(2.dp)
                    )
                    // The bar turns red from 0.9 upward. The 4,500,000-of-5,000,000 example above
                    // is already red, while 0.89 stays green.
                    LinearProgressIndicator(
                        progress = { usage.toFloat() },
                        modifier = Modifier.width(80.dp).height(4.dp),
                        color = Color(if (usage >= 0.9) 0xFFEF4444 else 0xFF10B981),
                        trackColor = Color(0xFFE2E8F0),
                    )
                }
            } else {
                // Shown for every cash card, and for bank cards whose limitSaldo is zero or
                // negative.
                Text(
                    text = "Tanpa Limit",
                    color = Color(0xFF94A3B8),
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
