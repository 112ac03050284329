package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each lambda is held in a val of a single object, so it is created once and the same instance is
 * passed on every recomposition. Callers that compare these lambdas by identity see no change
 * between frames.
 */
internal object ComposableSingletonsPajakBiayaScreen {
    /**
     * Lambda untuk Ikon Menu Dashboard
     */
    val menuIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // The Long colour values in this object are packed ARGB for Compose Color(Long). The
            // icon is fixed at 22dp, and the Box only centres it within whatever slot the caller
            // gives.
            Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu", modifier = Modifier.size(22.dp), tint = Color.White)
        }
    }

    /**
     * Lambda untuk Ikon Refresh
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", tint = Color(0xFF0066FF))
    }

    /**
     * Lambda untuk Label Input Persentase Pajak
     */
    val taxPercentLabel: @Composable () -> Unit = {
        Text(text = "BESARAN PAJAK (%)")
    }

    /**
     * Lambda untuk Teks Simbol Persen di dalam Kolom Input Pajak
     */
    val percentSuffix: @Composable () -> Unit = {
        Text(text = "%", modifier = Modifier.padding(end = 12.dp), color = Color(0xFFDC2626), fontWeight = FontWeight.Black)
    }

    /**
     * Lambda untuk Label Input Biaya Layanan Tetap
     */
    val serviceChargeLabel: @Composable () -> Unit = {
        Text(text = "BIAYA LAYANAN / SERVICE CHARGE (RP)")
    }

    /**
     * Lambda untuk Teks Simbol Mata Uang Rupiah "Rp"
     */
    val rupiahPrefix: @Composable () -> Unit = {
        Text(text = "Rp", modifier = Modifier.padding(start = 12.dp), color = Color(0xFF16A34A), fontWeight = FontWeight.Bold)
    }

    /* Lambda kosong tanpa isi */
    val emptyContent: @Composable () -> Unit = {
    }
}
