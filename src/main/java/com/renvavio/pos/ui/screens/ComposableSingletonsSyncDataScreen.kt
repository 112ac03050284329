/*
 * Holds prebuilt composable content blocks for the sync data screen: a menu icon, a refresh icon,
 * a banner saying the queue is clean, and the inner content of three buttons. Each value is a
 * composable lambda built once, when the object is first accessed, and then shared by every
 * caller. None of the blocks read parameters or state, so one shared instance serves every use.
 * Callers invoke them with a Composer and an int and place them in their own layout slots, which
 * supply the surrounding button or row.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.SuccessGreen

internal object ComposableSingletonsSyncDataScreen {
    /**
     * White 20 dp menu icon, centered in a Box so it stays centered when the slot is larger than
     * the icon. Each key in this object is distinct from the others.
     */
    internal val menuIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1096737379,
        tracked = false,
        block = @Composable {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Default.Menu,
                    contentDescription = "Menu",
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Refresh icon at 18 dp, tinted with an opaque blue given as ARGB hex, with the alpha byte FF
     * first.
     */
    internal val refreshIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 167409292,
        tracked = false,
        block = @Composable {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Refresh",
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF0066FF)
                )
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Static banner with no inputs. It shows a green cloud icon, a 10 dp gap, then a bold title
     * over a smaller explanatory line, all inside 14 dp of padding.
     */
    internal val queueCleanContent: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -804723492,
        tracked = false,
        block = @Composable {
            Row(
                modifier = Modifier.padding(all = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // contentDescription is null because the text beside it carries the message, so
                // accessibility services skip the icon.
                Icon(
                    imageVector = Icons.Default.CloudDone,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = SuccessGreen
                )
                Spacer(modifier = Modifier.width(width = 10.dp))
                Column {
                    // The title and body use two green shades, and the title's shade is the darker
                    // one, so it stands out above the body line.
                    Text(
                        text = "Antrean Bersih (Semua Data Tersinkron)",
                        color = Color(0xFF166534),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Tidak ada antrean offline yang tertunda. Semua transaksi sudah tersimpan di cloud.",
                        color = Color(0xFF15803D),
                        fontSize = 11.sp
                    )
                }
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * These go in slots whose content runs inside a Row. They take no RowScope: the compiler wraps
     * the block in a lambda object that is a Function2 first, and Kotlin's arity check refuses that
     * object as a Function3, so the caller runs them inside its own Row slot.
     */
    internal val downloadButtonContent: Function2<Composer, Int, Any?> =
        composableLambdaInstance(
            key = 787054901,
            tracked = false,
            block = @Composable {
                // The icon comes first, then an 8 dp spacer and the label. They sit side by side
                // only because the caller's Row lays them out horizontally. Unlike the values
                // above, this one keeps the Any? result and needs no cast.
                Icon(
                    imageVector = Icons.Default.CloudDownload,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(modifier = Modifier.width(width = 8.dp))
                Text(
                    text = "Tarik & Simpan ke Memori HP",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        )

    /**
     * Label-only content with no color set, so the Material3 Text takes the enclosing button's
     * content color.
     */
    internal val closeButtonText: Function2<Composer, Int, Any?> =
        composableLambdaInstance(
            key = -1333824717,
            tracked = false,
            block = @Composable {
                Text(
                    text = "Tutup",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        )

    /**
     * Same size and weight as closeButtonText with a different label, so the two button labels
     * look alike.
     */
    internal val doneButtonText: Function2<Composer, Int, Any?> =
        composableLambdaInstance(
            key = -1687772351,
            tracked = false,
            block = @Composable {
                Text(
                    text = "Selesai",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        )
}
