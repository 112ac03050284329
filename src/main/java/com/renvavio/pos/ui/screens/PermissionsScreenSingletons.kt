/*
 * Holds reusable composable lambdas in top-level vals, so each is built once and shared by every
 * caller. Two are standalone icons. The other five take a RowScope receiver, so they can only be
 * called inside a Row-style content slot such as a button's. Each of those five lays out an icon,
 * a 6 dp spacer and bold label text.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val MenuIcon = @Composable {
    // The Box centres the icon within whatever size the caller gives it.
    Box(contentAlignment = Alignment.Center) {
        // The white tint is fixed, so this icon ignores the surrounding content colour.
        Icon(Icons.Default.Menu, "Menu", Modifier.size(20.dp), tint = Color.White)
    }
}

val RefreshIcon = @Composable {
    // 0xFF0066FF is an opaque ARGB blue that overrides the caller's content colour;
    // NotificationsButtonContent uses the same blue.
    Icon(Icons.Default.Refresh, "Refresh", Modifier.size(18.dp), tint = Color(0xFF0066FF))
}

/**
 * No colour is set here, so the icon and text take the content colour of the enclosing button. The
 * icon description is null because the Text beside it already labels the button.
 */
val VerifiedUserButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Icon(Icons.Default.VerifiedUser, null, Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Beri Semua Izin", fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
}

/**
 * The slate colour 0xFF475569 is set on both the icon and the text, so neither follows the
 * button's content colour.
 */
val SettingsButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Icon(Icons.Default.Settings, null, Modifier.size(16.dp), tint = Color(0xFF475569))
    Spacer(Modifier.width(6.dp))
    Text("Setting HP", color = Color(0xFF475569), fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

val LockOpenButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Icon(Icons.Default.LockOpen, null, Modifier.size(14.dp))
    Spacer(Modifier.width(6.dp))
    Text("Aktifkan Izin Ini", fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
}

/**
 * Like VerifiedUserButtonContent and LockOpenButtonContent, this sets no colour and inherits the
 * button's.
 */
val PowerSettingsButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Icon(Icons.Default.PowerSettingsNew, null, Modifier.size(15.dp))
    Spacer(Modifier.width(6.dp))
    Text("Optimasi Baterai", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

val NotificationsButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Icon(Icons.Default.NotificationsActive, null, Modifier.size(15.dp), tint = Color(0xFF0066FF))
    Spacer(Modifier.width(6.dp))
    Text("Izin Notifikasi", color = Color(0xFF0066FF), fontSize = 11.sp, fontWeight = FontWeight.Bold)
}
