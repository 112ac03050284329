/*
 * Shows a two-answer dialog and holds SweetModalIcon, which the one-button alert also uses for its
 * icon. The type sets only the icon here, while the confirm button takes the caller's
 * confirmColor. A warning icon can therefore sit beside a button of any colour. Like the alert,
 * the dialog stays visible until the caller stops composing it, normally inside onConfirm or
 * onCancel.
 */
package com.renvavio.pos.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted

/**
 * A question with two answers; dismissing it counts as cancel.
 */
@Composable
fun SweetConfirmModal(
    type: AlertType,
    title: String,
    message: String,
    confirmText: String,
    cancelText: String,
    confirmColor: Color,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // A back press or an outside tap calls onCancel, never onConfirm, so only the coloured button
    // can confirm.
    AlertDialog(
        onDismissRequest = onCancel,
        icon = { SweetModalIcon(type) },
        title = { Text(title, color = TextDark, fontWeight = FontWeight.Black, textAlign = TextAlign.Center) },
        text = { Text(message, color = Color(0xFF475569), fontSize = 13.sp, textAlign = TextAlign.Center) },
        confirmButton = {
            Button(
                onClick = onConfirm,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = confirmColor)
            ) { Text(confirmText, color = Color.White, fontWeight = FontWeight.Bold) }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text(cancelText, color = TextMuted, fontWeight = FontWeight.Bold) }
        },
        containerColor = Color.White
    )
}

/**
 * Draws a 56.dp circle filled with the type's colour at 12% alpha, with a 32.dp icon in the full
 * colour centred inside. contentDescription is null because the dialog title and message carry the
 * meaning. Being internal, it can be used only within this module.
 */
@Composable
internal fun SweetModalIcon(type: AlertType) {
    Surface(modifier = Modifier.size(56.dp), shape = CircleShape, color = type.color.copy(alpha = 0.12f)) {
        Box(contentAlignment = Alignment.Center) {
            Icon(type.icon, contentDescription = null, tint = type.color, modifier = Modifier.size(32.dp))
        }
    }
}
