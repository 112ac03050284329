/*
 * Draws one supplier as a card in Jetpack Compose, with three stacked sections: a header with the
 * initial, name, address and a details badge; a contact row with a phone chip you can tap and an
 * optional supply total; and a row of three action buttons. The card keeps no state of its own.
 * Each action button writes this supplier into one of three MutableState holders passed in by the
 * caller, so whatever reads those holders decides what happens next. The card never clears them.
 * Tapping the phone chip builds a tel: intent and starts it through the supplied Context, using
 * either the call action or the dialer depending on the platform level and the CALL_PHONE
 * permission.
 */
package com.renvavio.pos.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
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
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.renvavio.pos.data.api.SupplierDto
import java.text.NumberFormat

/**
 * All inputs arrive through the constructor and are read fresh on each invoke, so nothing here
 * survives recomposition unless the caller keeps the instance or the values. The initial is shown
 * as given, without trimming or upper-casing. showPrice only decides whether the total column is
 * placed. format is used only to render the total. The three MutableState holders are shared with
 * the caller, and the card only ever assigns this supplier to them.
 */
internal class SupplierCardContent(private val initial: String, private val supplier: SupplierDto, private val context: Context, private val showPrice: Boolean, private val format: NumberFormat, private val selectedDetailSupplier: MutableState<SupplierDto?>, private val editingSupplier: MutableState<SupplierDto?>, private val deleteConfirmSupplier: MutableState<SupplierDto?>) {
    @Composable
    operator fun invoke() {
        // Modifier.weight(1f) on the inner header Row makes it take all width the badge does not
        // need, which keeps the badge pinned right. A null name renders as an empty line. A null
        // or blank address, such as "   ", renders as the fixed symbol followed by "-". In the
        // bottom row each button has weight 1f, so the three share the width equally, about a
        // third each minus the two 6dp gaps.
        Column(
            modifier = Modifier
                .padding(14.dp),
            content = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Row(
                            modifier = Modifier.weight(1f),
                            verticalAlignment = Alignment.CenterVertically,
                            content = {
                                Surface(
                                    modifier = Modifier.size(44.dp),
                                    shape = CircleShape,
                                    color = Color(0xFFFEF3C7),
                                    content = {
                                        InitialLabel(initial)
                                    }
                                )
                                Spacer(modifier = Modifier.width(10.dp))
                                Column(content = {
                                    Text(
                                        text = supplier.namaSupplier ?: "",
                                        color = Color(0xFF0F172A),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold
                                    )

                                    Text(
                                        text = "\uD83D\uDCCD ${(supplier.alamat.takeIf { !it.isNullOrBlank() } ?: "-")}",

                                        color = Color(0xFF64748B),
                                        fontSize = 11.sp
                                    )
                                })
                            }
                        )
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = Color(0xFFEFF6FF),
                            content = {
                                SupplierDetails(supplier)
                            }
                        )
                    }
                )
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        val telepon = (supplier.telepon ?: "")
                        if (telepon.isNotBlank()) {
                            // The chip appears only when the phone number is not blank after a
                            // null becomes "". A number that is only whitespace therefore counts
                            // as missing and falls through to the placeholder text instead.
                            Surface(
                                // Calls directly when permitted, otherwise opens the dialer
                                modifier = Modifier.clickable {
                                    // API level 23 is where Android began granting dangerous
                                    // permissions at runtime. Below it, CALL_PHONE is decided at
                                    // install time, so that branch skips the check and calls
                                    // straight away.
                                    if (Build.VERSION.SDK_INT >= 23) {

                                        // This call only checks the permission and never asks the
                                        // user for it. When the permission is not granted, the tap
                                        // falls back to ACTION_DIAL, which needs no permission and
                                        // opens the dialer with the number filled in, leaving the
                                        // user to press call.
                                        if (ContextCompat.checkSelfPermission(
                                                context,
                                                Manifest.permission.CALL_PHONE
                                            ) == PackageManager.PERMISSION_GRANTED
                                        ) {
                                            // ACTION_CALL starts the call at once without showing
                                            // the dialer first, which is why it is used only after
                                            // the permission check succeeds.
                                            val callIntent =
                                                Intent(Intent.ACTION_CALL).apply {
                                                    // Only space characters are removed, so "0812 3456
                                                    // 789" becomes "tel:08123456789". Dashes,
                                                    // parentheses or a leading plus sign pass through
                                                    // unchanged.
                                                    data = "tel:${
                                                        telepon.replace(
                                                            " ",
                                                            ""
                                                        )
                                                    }".toUri()
                                                }
                                            // The activity is started through the Context given to
                                            // the constructor, not one read from the composition,
                                            // so the caller decides which Context launches it.
                                            context.startActivity(callIntent)
                                        } else {
                                            // This branch handles the case where the permission is
                                            // denied on API 23 or later.
                                            val dialIntent =
                                                Intent(Intent.ACTION_DIAL).apply {
                                                    // The same space stripping is written out in all
                                                    // three branches. Any change to how the number is
                                                    // normalised has to be made in each copy, or calling
                                                    // and dialing will use different numbers.
                                                    data = "tel:${
                                                        telepon.replace(
                                                            " ",
                                                            ""
                                                        )
                                                    }".toUri()
                                                }
                                            // The dialer opens with the number filled in, and
                                            // nothing is called until the user confirms.
                                            context.startActivity(dialIntent)
                                        }
                                    } else {

                                        // On releases before API 23 there is no runtime check.
                                        // Whether the call goes through depends only on what was
                                        // granted at install time.
                                        val callIntent =
                                            Intent(Intent.ACTION_CALL).apply {
                                                // This is the third copy of the tel: URI
                                                // construction, with the same space-only
                                                // normalisation.
                                                data = "tel:${
                                                    telepon.replace(
                                                        " ",
                                                        ""
                                                    )
                                                }".toUri()
                                            }
                                        // This starts the direct call on releases before API 23.
                                        context.startActivity(callIntent)
                                    }
                                },
                                shape = RoundedCornerShape(6.dp),
                                color = Color(0xFFDCFCE7),
                                content = {
                                    PhoneText(telepon)
                                }
                            )
                        } else {
                            // The placeholder takes the chip's place on the left. Because the row
                            // uses SpaceBetween, the total column, if shown, still sits at the
                            // right edge.
                            Text(
                                text = "Kontak: Kosong",
                                color = Color(0xFF94A3B8),
                                fontSize = 11.sp
                            )
                        }
                        if (showPrice) {
                            // When showPrice is false, this column is left out completely and the
                            // contact element is the only child of the row. The total passes
                            // through toLong before formatting, so any fraction is dropped, for
                            // example 1500000.75 is formatted as 1500000. Grouping and separators
                            // come entirely from the NumberFormat passed in, and the "Rp " prefix
                            // is added by hand.
                            Column(horizontalAlignment = Alignment.End, content = {
                                Text(
                                    text = "Total Pasokan:",
                                    color = Color(0xFF64748B),
                                    fontSize = 10.sp
                                )
                                Text(
                                    text = "Rp ${format.format(supplier.totalNilaiPasokan.toLong())}",
                                    color = Color(0xFF0066FF),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Black
                                )
                            })
                        }
                    }
                )
                Spacer(modifier = Modifier.height(10.dp))
                HorizontalDivider(color = Color(0xFFF1F5F9))
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                    content = {
                        Button(
                            onClick = {
                                selectedDetailSupplier.value = supplier
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(34.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF00D2D3)
                            ),
                            contentPadding = PaddingValues(
                                horizontal = 0.dp,
                                vertical = 4.dp
                            ),
                            content = {
                                DetailButtonLabel()
                            }
                        )
                        Button(
                            onClick = {
                                editingSupplier.value = supplier
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(34.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFF59E0B)
                            ),
                            contentPadding = PaddingValues(
                                horizontal = 0.dp,
                                vertical = 4.dp
                            ),
                            content = {
                                EditButtonLabel()
                            }
                        )
                        Button(
                            onClick = {
                                deleteConfirmSupplier.value = supplier
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(34.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFEF4444)
                            ),
                            contentPadding = PaddingValues(
                                horizontal = 0.dp,
                                vertical = 4.dp
                            ),
                            content = {
                                DeleteButtonLabel()
                            }
                        )
                    }
                )
            }
        )

    }
}
