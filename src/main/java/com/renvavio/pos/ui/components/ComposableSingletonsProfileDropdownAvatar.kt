/*
 * Keeps fixed composable lambdas as stored values, so each caller reuses the same instance rather
 * than building a new lambda on every recomposition. Three are no-argument rows that pair a small
 * icon with a text label. The other two take a RowScope receiver and render only text, so they fit
 * only slots that supply a RowScope, such as button content. None holds state or takes input.
 */
package com.renvavio.pos.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As an object, its properties are initialized once on first access and shared by every caller;
 * all are internal, so only this module can read them.
 */
object ComposableSingletonsProfileDropdownAvatar {
    /**
     * Konten item profil
     */
    internal val profileItemContent: @Composable () -> Unit =
        {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription makes accessibility services treat the icon as
                // decorative, so the adjacent text alone describes the item.
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF0066FF),
                )
                // This fixed 10dp gap is repeated in the logout item, so both menu rows keep their
                // labels aligned.
                Spacer(Modifier.width(10.dp))
                // Color and weight are set explicitly, so this label does not follow the
                // surrounding content color or the theme typography for those properties.
                Text(
                    text = "Ubah Password / Profil",
                    color = Color(0xFF1E293B),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

    /**
     * Konten item logout
     */
    internal val logoutItemContent: @Composable () -> Unit =
        {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This is the same icon as the confirmation title, but at 18dp instead of 22dp,
                // matching the profile item's icon size.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Logout,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFFEF4444),
                )
                Spacer(Modifier.width(10.dp))
                // The icon tint and text color share one value here, so changing only one of them
                // splits the row's colors.
                Text(
                    text = "Keluar (Logout)",
                    color = Color(0xFFEF4444),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

    /**
     * Judul konfirmasi logout
     */
    internal val logoutConfirmTitle: @Composable () -> Unit =
        {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The larger 22dp icon and narrower 8dp gap set the title row apart from the 18dp
                // menu-item rows.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Logout,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = Color(0xFFEF4444),
                )
                Spacer(Modifier.width(8.dp))
                // No color is given, so this text takes the content color of its enclosing
                // composition, unlike the menu item labels.
                Text(
                    text = "Konfirmasi Logout",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

    /**
     * Label teks tombol konfirmasi "Ya, Keluar"
     */
    internal val confirmLogoutLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Ya, Keluar",
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Label teks tombol "Batal"
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Batal",
                color = Color(0xFF64748B),
            )
        }
}
