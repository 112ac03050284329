/*
 * Draws the product breakdown for one category group inside an animated visibility block. It shows
 * a light rounded panel whose heading counts the group's products, followed by one bordered white
 * card per product. Each card's contents come from LaporanKategoriLarisItemContent, which is built
 * per product with the isSuperuser flag and rupiahFormat this class receives.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.TransaksiKategoriGroupDto

import java.text.NumberFormat

internal class LaporanKategoriRincianContent(
    private val itm: TransaksiKategoriGroupDto,
    private val isSuperuser: Boolean,
    private val rupiahFormat: NumberFormat
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(
                        Color(0xFFF8FAFC),
                        RoundedCornerShape(10.dp)
                    )
                    .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The count is the size of products, so a group with 3 products reads "RINCIAN PRODUK
            // (3 Item):". An empty list reads 0, and no cards follow the heading.
            Text(
                "RINCIAN PRODUK (${
                    itm.products.size
                } Item):",
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Black,
                color =
                    Color(0xFF475569)
            )

            itm.products.forEach { prod ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = Color.White,
                    border =
                        BorderStroke(
                            1.dp,
                            Color(0xFFE2E8F0)
                        )
                ) {
                    // A new LaporanKategoriLarisItemContent is created for each product and
                    // invoked at once, so its composable content is emitted inside this Surface.
                    LaporanKategoriLarisItemContent(
                        prod,
                        isSuperuser,
                        rupiahFormat
                    )()
                }
            }
        }
    }
}
