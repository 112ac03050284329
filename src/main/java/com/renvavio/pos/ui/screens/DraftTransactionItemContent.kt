/*
 * Draws one draft-transaction card as a vertical stack: an optional blue note badge, the draft
 * number beside a type badge, customer and creation-date lines, an item-count badge beside the
 * formatted total, and a row of three action buttons. The card reads only from the draft entity
 * and the values passed in. It keeps no state of its own. Each button's click hands the draft,
 * along with the view model or one of the caller's MutableState holders, to previewDraft,
 * sendDraft or deleteDraft.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import com.renvavio.pos.data.local.DraftTransactionEntity
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat

/**
 * itemCount comes from the caller and is not derived from the draft here. The two MutableState
 * holders belong to the caller. This composable never reads them and only forwards them into the
 * click handlers.
 */
@Composable
internal fun DraftTransactionItemContent(
    draft: DraftTransactionEntity,
    rupiahFormat: NumberFormat,
    itemCount: Int,
    viewModel: PosViewModel,
    previewDraftEntityState: MutableState<DraftTransactionEntity?>,
    sweetAlertMessageState: MutableState<String?>,
) {
    Column(
        modifier = Modifier.padding(all = 14.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // The note badge appears only when the note has non-whitespace text and is not exactly
        // "Draft Kasir". For example, "  " and "Draft Kasir" are hidden, while "Meja 3" is shown.
        // The spacer sits inside the same branch, so a hidden badge leaves no gap.
        if (draft.note.isNotBlank() && draft.note != "Draft Kasir") {
            Surface(
                shape = RoundedCornerShape(size = 20.dp),
                color = Color(0xFF2563EB),
            ) {
                DraftNoteContent(draft = draft)
            }
            Spacer(modifier = Modifier.height(6.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = draft.draftNumber,
                color = Color(0xFF0F172A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Black
            )
            Surface(
                shape = RoundedCornerShape(size = 6.dp),
                color = if (draft.transactionType == "Online") Color(0xFFE0F2FE) else Color(0xFFDCFCE7),
            ) {
                DraftTypeContent(draft = draft)
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Customer
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                modifier = Modifier.size(size = 14.dp),
                imageVector = Icons.Default.PhoneAndroid,
                contentDescription = null,
                tint = TextMuted,
            )
            Spacer(modifier = Modifier.width(4.dp))
            // A blank or whitespace-only customerName is shown as "Umum".
            Text(
                text = draft.customerName.ifBlank { "Umum" },
                color = Color(0xFF475569),
                fontSize = 12.sp
            )
        }
        // Date
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                modifier = Modifier.size(size = 13.dp),
                imageVector = Icons.Default.CalendarToday,
                contentDescription = null,
                tint = TextMuted,
            )
            Spacer(modifier = Modifier.width(4.dp))
            // createdAt is shown as stored, with no parsing or reformatting.
            Text(
                text = draft.createdAt,
                color = TextMuted,
                fontSize = 11.5.sp
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                shape = RoundedCornerShape(size = 6.dp),
                color = Color(0xFFF1F5F9),
                content = {
                    DraftItemCountContent(itemCount = itemCount)
                }
            )
            // The total passes through the supplied NumberFormat and gets an "Rp " prefix. The
            // grouping symbols come from that format, so one grouping with dots would show 150000
            // as "Rp 150.000".
            Text(
                text = "Rp ${rupiahFormat.format(draft.totalAmount)}",
                color = Color(0xFF0284C7),
                fontSize = 15.sp,
                fontWeight = FontWeight.Black
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(space = 8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both filled buttons use weight 1f, so they split equally the width left after the
            // fixed 40dp delete button and the two 8dp gaps. In a 300dp row that leaves 300 - 40 -
            // 16 = 244dp, which gives each button 122dp.
            Button(
                modifier = Modifier
                    .weight(weight = 1.0f)
                    .height(height = 40.dp),
                onClick = {
                    previewDraft(draft, previewDraftEntityState)
                },
                shape = RoundedCornerShape(size = 10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF00BCD4)
                ),
                content = { DraftViewButtonContent() }
            )
            Button(
                modifier = Modifier
                    .weight(weight = 1.0f)
                    .height(height = 40.dp),
                onClick = {
                    sendDraft(viewModel, draft, sweetAlertMessageState)
                },
                shape = RoundedCornerShape(size = 10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF6366F1)
                ),
                content = { DraftOpenButtonContent() }
            )
            // The delete button is a fixed 40dp square with zero content padding. Without that,
            // the default button padding would leave little room for the icon inside the square.
            OutlinedButton(
                modifier = Modifier.size(size = 40.dp),
                onClick = {
                    deleteDraft(viewModel, draft)
                },
                shape = RoundedCornerShape(size = 10.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color(0xFFEF4444)
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = Color(0xFFEF4444)
                ),
                contentPadding = PaddingValues(all = 0.dp),
                content = { DraftDeleteButtonContent() }
            )
        }
    }
}
