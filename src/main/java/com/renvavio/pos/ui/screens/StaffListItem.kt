/*
 * Draws one staff member as a card: an avatar with initials, the name and registration date, a
 * role badge, the email and an optional phone number, then a row of Log, Edit and delete buttons.
 * The card holds no state of its own. Every dialog flag, form field and log list is a MutableState
 * supplied by the caller and handed to showStaffLogs, editStaff or deleteStaff when a button is
 * clicked. The delete button is left out of the row when the member's id equals currentUserId.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import com.renvavio.pos.data.api.StaffLogItemDto
import com.renvavio.pos.data.api.StaffMemberDto
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.DarkNavy
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * currentUserId.value is read during composition, so a change to it recomposes this card and can
 * show or hide the delete button. The other MutableState parameters are not read here. They are
 * only passed on inside click handlers, and initials and roleBg come ready-made from the caller
 * rather than from staff.
 */
@Composable
internal fun StaffListItem(
    staff: StaffMemberDto,
    roleBg: Color,
    initials: String,
    currentUserId: MutableState<Int>,
    logUserName: MutableState<String>,
    showLogDialog: MutableState<Boolean>,
    isLoadingLogs: MutableState<Boolean>,
    logItems: MutableState<List<StaffLogItemDto>>,
    editTargetId: MutableState<Int?>,
    formNama: MutableState<String>,
    formEmail: MutableState<String>,
    formRole: MutableState<String>,
    formHp: MutableState<String>,
    formPassword: MutableState<String>,
    formTab: MutableState<Int>,
    selectedPerms: MutableState<Map<String, Boolean>>,
    showFormDialog: MutableState<Boolean>,
    deleteTargetId: MutableState<Int?>,
    deleteTargetName: MutableState<String>,
    showDeleteDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    viewModel: PosViewModel,
    context: Context
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the avatar and name the leftover width, so the role badge on the
            // right keeps its natural size even when the name is long.
            Row(
                Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 42dp circle's content is whatever initialsContent(initials) returns; nothing
                // here derives the initials from staff.
                Surface(
                    Modifier.size(42.dp),
                    shape = CircleShape,
                    color = DarkNavy,
                    content = initialsContent(initials)
                )
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(
                        staff.nama,
                        color = TextDark,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Black
                    )
                    // take(10) keeps at most the first ten characters of createdAt: a 25-character
                    // value shows only its first 10, and a shorter one is shown whole. "-"
                    // replaces the text only when those kept characters are empty or whitespace.
                    Text(
                        "Terdaftar: ${staff.createdAt.take(10).ifBlank { "-" }}",
                        color = Color(0xFF94A3B8),
                        fontSize = 10.sp
                    )
                }
            }
            // The badge background roleBg comes from the caller, while its content is built from
            // staff by roleContent.
            Surface(
                shape = RoundedCornerShape(50.dp),
                color = roleBg,
                content = roleContent(staff)
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Email, null, tint = Color(0xFF0066FF), modifier = Modifier.size(13.dp))
                Spacer(Modifier.width(6.dp))
                Text(staff.email, color = Color(0xFF0066FF), fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            // The phone row is dropped entirely when noHp is empty or only spaces, whereas the
            // email row is always drawn, even for an empty email.
            if (staff.noHp.isNotBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Phone, null, tint = Color(0xFF64748B), modifier = Modifier.size(13.dp))
                    Spacer(Modifier.width(6.dp))
                    Text(staff.noHp, color = TextMuted, fontSize = 11.sp)
                }
            }
        }

        HorizontalDivider(color = Color(0xFFF1F5F9))

        // Each button has weight(1f), so the row splits into three equal parts, or into two halves
        // when the delete button is hidden.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            OutlinedButton(
                onClick = remember(scope, viewModel, context, staff) {
                    showStaffLogs(staff, scope, logUserName, showLogDialog, isLoadingLogs, viewModel, logItems, context)
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(0.dp, 6.dp)
            ) {
                Icon(Icons.Default.List, null, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(2.dp))
                Text("Log", fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
            Button(
                onClick = remember(staff) {
                    editStaff(staff, editTargetId, formNama, formEmail, formRole, formHp, formPassword, formTab, selectedPerms, showFormDialog)
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B)),
                contentPadding = PaddingValues(0.dp, 6.dp)
            ) {
                Icon(Icons.Default.Edit, null, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(2.dp))
                Text("Edit", fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
            // The signed-in user cannot delete their own account
            if (staff.id != currentUserId.value) {
                OutlinedButton(
                    onClick = remember(staff) {
                        // deleteStaff receives only this member and the three delete-dialog
                        // states; the handler is rebuilt when staff changes.
                        deleteStaff(staff, deleteTargetId, deleteTargetName, showDeleteDialog)
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = DangerRed),
                    contentPadding = PaddingValues(0.dp, 6.dp)
                ) {
                    Icon(Icons.Default.Delete, null, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(2.dp))
                    Text("Hapus", fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
