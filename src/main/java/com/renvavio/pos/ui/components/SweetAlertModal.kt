/*
 * Shows a one-button alert whose icon and button colour both come from the AlertType, so callers
 * set the look by type alone. The button and a dismissal by back press or an outside tap both call
 * onAction. The dialog stays on screen while it is composed, so the caller must stop composing it
 * inside onAction.
 */
package com.renvavio.pos.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.TextDark

/**
 * A message with one button; dismissing it runs the same action.
 */
@Composable
fun SweetAlertModal(
    type: AlertType,
    title: String,
    message: String,
    actionText: String,
    onAction: () -> Unit
) {
    // There is no dismissButton, and the single confirm button fills the dialog's width.
    AlertDialog(
        onDismissRequest = onAction,
        icon = { SweetModalIcon(type) },
        title = { Text(title, color = TextDark, fontWeight = FontWeight.Black, textAlign = TextAlign.Center) },
        text = { Text(message, color = Color(0xFF475569), fontSize = 13.sp, textAlign = TextAlign.Center) },
        confirmButton = {
            Button(
                onClick = onAction,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = type.color)
            ) { Text(actionText, color = Color.White, fontWeight = FontWeight.Bold) }
        },
        containerColor = Color.White
    )
}
