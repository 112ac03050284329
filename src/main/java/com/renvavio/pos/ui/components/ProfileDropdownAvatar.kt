/*
 * Shows a circular avatar button that opens a menu with the user's name, store and role, a profile
 * entry and a logout entry, and asks for confirmation before logging out. The view-model overload
 * reads the user fields from the view model's token manager, replaces blank values with defaults
 * and passes them to the string overload, which draws everything. Two local state flags control
 * whether the menu and the dialog are visible. Choosing logout closes the menu and opens the
 * dialog, and onLogout runs only from the dialog's confirm button.
 */
package com.renvavio.pos.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.local.TokenManager
import com.renvavio.pos.ui.viewmodel.PosViewModel

/**
 * Reads every display value from viewModel.tokenManager on each recomposition. Blank name, store
 * and role values are replaced before the string overload sees them, but the photo is passed on
 * as-is and may be blank.
 */
@Composable
fun ProfileDropdownAvatar(
    viewModel: PosViewModel,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {},
    modifier: Modifier = Modifier,
    avatarSize: Dp = 36.dp
) {
    // Because blanks are replaced here, a blank store name shows as "RENVAVIO POS" on this path,
    // not as the "Toko" fallback used in the menu header.
    ProfileDropdownAvatar(
        userName = viewModel.tokenManager.userName.ifBlank { "User" },
        storeName = viewModel.tokenManager.storeName.ifBlank { "RENVAVIO POS" },
        userRole = viewModel.tokenManager.userRole.ifBlank { "Owner" },
        userPhoto = viewModel.tokenManager.userPhoto,
        onNavigateToProfile = onNavigateToProfile,
        onLogout = onLogout,
        modifier = modifier,
        avatarSize = avatarSize
    )
}

/**
 * Every parameter has a default, so this overload can be called with no arguments. It then shows
 * the initials "US" and the fallback header text.
 */
@Composable
fun ProfileDropdownAvatar(
    userName: String = "",
    storeName: String = "",
    userRole: String = "",
    userPhoto: String = "",
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {},
    modifier: Modifier = Modifier,
    avatarSize: Dp = 36.dp
) {
    val context = LocalContext.current
    // Keyed on context, so one TokenManager is kept across recompositions and rebuilt only when
    // the context changes.
    val tokenManager = remember(context) { TokenManager(context) }
    // Picks the photo in this order: the given userPhoto, then the stored user photo, then the
    // stored store logo. The result is remembered per userPhoto value, so the stored values are
    // read again only when userPhoto changes.
    val effectivePhoto = remember(userPhoto) {
        userPhoto.ifBlank { tokenManager.userPhoto.ifBlank { tokenManager.storeLogo } }
    }

    // Initials computation
    val userInitials = remember(userName) {
        // Trims the name, then splits it on single spaces. With two or more parts, the first
        // letters of the first two words are used, so "Budi Santoso Putra" gives "BS".
        val nameParts = userName.trim().split(" ")
        if (nameParts.size >= 2) {
            "${nameParts[0].take(1)}${nameParts[1].take(1)}".uppercase()
        } else {
            // A single word keeps its first two letters, so "rina" gives "RI". An empty or blank
            // name gives "US".
            userName.take(2).uppercase().ifBlank { "US" }
        }
    }

    // isExpanded controls the dropdown and showLogoutConfirm controls the dialog. They are set
    // separately, so the dialog can stay open after the menu has closed.
    var isExpanded by remember { mutableStateOf(false) }
    var showLogoutConfirm by remember { mutableStateOf(false) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Interactive Avatar Button
        Surface(
            modifier = Modifier
                .size(avatarSize)
                .clickable { isExpanded = true },
            shape = CircleShape,
            color = Color(0xFF0066FF),
            tonalElevation = 0.dp,
            shadowElevation = 2.dp
        ) {
            // The surface's blue fill shows behind the initials, and also while an image is
            // loading.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // If any photo source is non-blank, the image is cropped to the circle and the
                // initials act as its placeholder. Otherwise only the initials are drawn.
                if (effectivePhoto.isNotBlank()) {
                    RenvavioImageView(
                        model = effectivePhoto,
                        contentDescription = "Avatar $userName",
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                        placeholder = {
                            Text(
                                text = userInitials,
                                color = Color.White,
                                fontSize = (avatarSize.value * 0.38f).sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                    )
                } else {
                    // The font size scales with the avatar: at the default 36dp it is 36 × 0.38 =
                    // 13.68sp.
                    Text(
                        text = userInitials,
                        color = Color.White,
                        fontSize = (avatarSize.value * 0.38f).sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }
        }

        // Standard elegant Dropdown Menu
        DropdownMenu(
            expanded = isExpanded,
            onDismissRequest = { isExpanded = false },
            modifier = Modifier
                .widthIn(min = 220.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
        ) {
            // User Greeting Header
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Falls back to "User" again because callers can use the string overload directly
                // with an empty userName.
                Text(
                    text = userName.ifBlank { "User" },
                    color = Color(0xFF0F172A),
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(2.dp))
                // Builds "store (role)", for example "Toko (Owner)" when both values are blank.
                Text(
                    text = "${storeName.ifBlank { "Toko" }} (${userRole.ifBlank { "Owner" }})",
                    color = Color(0xFF64748B),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // The profile item below closes the menu first and then calls onNavigateToProfile.
            HorizontalDivider(color = Color(0xFFF1F5F9), thickness = 1.dp)

            // Profile Item
            DropdownMenuItem(
                text = {
                    Text(
                        text = "Profil Petugas",
                        color = Color(0xFF0F172A),
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                onClick = {
                    isExpanded = false
                    onNavigateToProfile()
                },
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)
            )

            // The logout item below does not call onLogout. It closes the menu and sets
            // showLogoutConfirm, and that flag brings up the dialog further down.
            HorizontalDivider(color = Color(0xFFF1F5F9), thickness = 1.dp)

            // Logout Item
            DropdownMenuItem(
                text = {
                    Text(
                        text = "Log Out Sesi",
                        color = Color(0xFFE53935),
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                onClick = {
                    isExpanded = false
                    showLogoutConfirm = true
                },
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)
            )
        }
    }

    // Confirm Logout Modal
    if (showLogoutConfirm) {
        // Tapping outside the dialog or pressing cancel only clears the flag. The confirm button
        // clears the flag first, so the dialog leaves the composition, and then calls onLogout.
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = {
                Button(
                    onClick = {
                        showLogoutConfirm = false
                        onLogout()
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444), contentColor = Color.White),
                    content = ComposableSingletonsProfileDropdownAvatar.confirmLogoutLabel
                )
            },
            dismissButton = {
                TextButton(onClick = { showLogoutConfirm = false }, content = ComposableSingletonsProfileDropdownAvatar.cancelLabel)
            },
            title = {
                Text("Konfirmasi Log Out", color = Color(0xFF0F172A), fontWeight = FontWeight.Black)
            },
            text = {
                Text(
                    text = "Apakah Anda yakin ingin keluar dari sesi akun $userName?",
                    color = Color(0xFF475569),
                    fontSize = 13.sp
                )
            }
        )
    }
}
