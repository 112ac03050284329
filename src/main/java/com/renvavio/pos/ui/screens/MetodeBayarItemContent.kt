/*
 * Draws one payment-method card in Jetpack Compose and hands its taps to action builders defined
 * elsewhere in the package. The class holds the method's DTO, its active flag and MutableState
 * holders owned by the enclosing screen, so any writes the actions make to them are seen by that
 * screen when it next recomposes. Calling the instance emits four parts in order: a header row, a
 * fee-and-status row, a divider and an edit/delete row. Each click handler is built inside a
 * remember block, so it is rebuilt only when its keys change.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.PaymentMethodItemDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

/** Body of one payment method entry: name, fee, status toggle and edit/delete buttons. */
internal class MetodeBayarItemContent(
    private val dto: PaymentMethodItemDto,
    private val isAktif: Boolean,
    private val scope: CoroutineScope,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val methodsList: MutableState<List<PaymentMethodItemDto>>,
    private val selectedMethodForEdit: MutableState<PaymentMethodItemDto?>,
    private val editNama: MutableState<String>,
    private val editKategori: MutableState<String>,
    private val editFee: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>,
    private val selectedMethodForDelete: MutableState<PaymentMethodItemDto?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // SpaceBetween together with the weighted name keeps the label chip pinned at the
            // right edge.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the name all the width the chip leaves free, so a long name is
                // squeezed rather than pushing the chip off the row.
                Text(dto.namaMetode, color = Color(0xFF0066FF), fontWeight = FontWeight.Black, fontSize = 14.sp, modifier = Modifier.weight(1f))
                Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFFF1F5F9)) { metodeBayarLabel(dto) }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("Potongan Fee (MDR): ", color = Color(0xFF64748B), fontSize = 11.sp)
                    // Interpolation prints the value as it stands followed by a percent sign, so a
                    // fee of 2.5 reads "2.5%".
                    Text("${dto.feePersen}%", color = Color(0xFFEF4444), fontWeight = FontWeight.Black, fontSize = 11.5.sp)
                }
                // The toggle handler survives recomposition and is rebuilt only when scope,
                // viewModel, context or dto changes; isLoading and methodsList are not keys, so
                // the handler keeps the holders it first received.
                val onToggle = remember(scope, viewModel, context, dto) {
                    toggleMetodeStatusAction(dto, scope, viewModel, context, isLoading, methodsList)
                }
                // The background follows isAktif from the constructor rather than any field of
                // dto.
                Surface(
                    shape = RoundedCornerShape(50.dp),
                    color = if (isAktif) Color(0xFFDCFCE7) else Color(0xFFF1F5F9),
                    modifier = Modifier.clickable(onClick = onToggle)
                ) { metodeStatusBadge(isAktif) }
            }
            HorizontalDivider(color = Color(0xFFF1F5F9))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                // Keyed only on dto: a dto not equal to the previous key yields a fresh handler,
                // while the edit state holders are captured once.
                val onEdit = remember(dto) {
                    editMetodeAction(dto, selectedMethodForEdit, editNama, editKategori, editFee, showEditDialog)
                }
                OutlinedButton(
                    onClick = onEdit,
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                ) { editButtonLabel() }
                Spacer(modifier = Modifier.width(6.dp))
                // Keyed the same way as the edit handler; this action receives only the delete
                // selection and the dialog flag holders.
                val onDelete = remember(dto) {
                    deleteMetodeAction(dto, selectedMethodForDelete, showDeleteConfirmDialog)
                }
                // Only the content color is overridden, so the button's text turns red while its
                // other colors stay at the defaults.
                OutlinedButton(
                    onClick = onDelete,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Color(0xFFEF4444)
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                ) { deleteButtonLabel() }
            }
        }
    }
}
