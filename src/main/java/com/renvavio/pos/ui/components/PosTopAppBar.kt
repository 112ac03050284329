/*
 * Builds the top bar that screens pass to a Scaffold's topBar slot. The caller picks the left
 * button by which navigation callbacks it passes, and the profile avatar appears only when a view
 * model is given. The bar keeps no state of its own. Each callback goes unchanged to a clickable
 * surface or to ProfileDropdownAvatar, so what happens on a click depends entirely on the caller.
 */
package com.renvavio.pos.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DarkNavy
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel

/**
 * The screens' top bar: the drawer button (or a back arrow when only onNavigateBack is given),
 * the screen's icon, title and breadcrumb, the actions, and the profile avatar when a view model
 * is given.
 */
@Composable
fun PosTopAppBar(
    title: String,
    subtitle: String = "",
    icon: ImageVector? = null,
    accentColor: Color = Color(0xFF0066FF),
    iconTint: Color = accentColor,
    viewModel: PosViewModel? = null,
    onOpenDrawer: (() -> Unit)? = null,
    onNavigateBack: (() -> Unit)? = null,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsPosTopAppBar.emptyRowScopeLambda
) {
    Surface(color = Color.White, shadowElevation = 1.dp, border = BorderStroke(1.dp, BorderColor)) {
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The drawer button shows when onOpenDrawer is given, and also when neither callback
            // is given. With both null it still draws, but the click does nothing because
            // onOpenDrawer?.invoke() skips null. With both given, the drawer button wins and
            // onNavigateBack is never used.
            if (onOpenDrawer != null || onNavigateBack == null) {
                Surface(
                    modifier = Modifier.size(38.dp).clickable { onOpenDrawer?.invoke() },
                    shape = RoundedCornerShape(10.dp),
                    color = DarkNavy
                ) { ComposableSingletonsPosTopAppBar.menuIconBox() }
            } else {
                // This branch is reached only when onOpenDrawer is null and onNavigateBack is not,
                // so onNavigateBack can be called directly here.
                Surface(
                    modifier = Modifier.size(38.dp).clickable { onNavigateBack() },
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFFF1F5F9)
                ) { ComposableSingletonsPosTopAppBar.backIconBox() }
            }
            // Without an icon the badge and its spacer are both left out, so the title starts
            // 10.dp after the left button instead of 54.dp after it.
            if (icon != null) {
                Spacer(Modifier.width(10.dp))
                // The badge background is iconTint at 12% alpha behind the full-strength icon.
                // accentColor reaches this only through iconTint's default, so passing iconTint
                // overrides it.
                Surface(modifier = Modifier.size(34.dp), shape = RoundedCornerShape(10.dp), color = iconTint.copy(alpha = 0.12f)) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(20.dp))
                    }
                }
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the title column all the width the fixed-size children leave, which
            // pushes the actions and the avatar to the right edge. The one-line ellipsis stops a
            // long title from squeezing them.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The default empty subtitle, or one of only spaces, drops the second line
                // entirely, so the title sits alone in the row's vertical centre.
                if (subtitle.isNotBlank()) {
                    Text(subtitle, color = TextMuted, fontSize = 10.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // The actions run in this Row's scope, between the title column and the avatar, so
            // they can use weight or alignment like any other row child.
            actions()
            // Only a non-null view model adds the avatar. Screens that pass none, such as the
            // barcode entry screen, get no profile menu, and onNavigateToProfile and onLogout are
            // then ignored.
            if (viewModel != null) {
                Spacer(Modifier.width(6.dp))
                ProfileDropdownAvatar(viewModel = viewModel, onNavigateToProfile = onNavigateToProfile, onLogout = onLogout)
            }
        }
    }
}
