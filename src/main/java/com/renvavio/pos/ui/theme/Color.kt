/*
 * Defines the app's palette as fully opaque ARGB Compose colors, some of which Theme.kt maps into
 * the Material color scheme.
 */
package com.renvavio.pos.ui.theme

import androidx.compose.ui.graphics.Color

val PrimaryBlue   = Color(0xFF2563EB)
val PrimaryDark   = Color(0xFF1D4ED8)
val DarkNavy      = Color(0xFF0F172A)
val SurfaceDark   = Color(0xFF1E293B)
val LightBg       = Color(0xFFF8FAFC)
val CardBg        = Color(0xFFFFFFFF)
val BorderColor   = Color(0xFFE2E8F0)
/**
 * TextDark has the same value as DarkNavy; Theme.kt uses it for onBackground and onSurface.
 */
val TextDark      = Color(0xFF0F172A)
val TextMuted     = Color(0xFF64748B)
val SuccessGreen  = Color(0xFF16A34A)
val SuccessBg     = Color(0xFFDCFCE7)
val WarningOrange = Color(0xFFD97706)
val WarningBg     = Color(0xFFFEF3C7)
val DangerRed     = Color(0xFFDC2626)
val DangerBg      = Color(0xFFFEE2E2)

// Customer and supplier cards
val AccentRed     = Color(0xFFEF4444)
val AccentGreen   = Color(0xFF10B981)
/**
 * PoslinkGrey, PoslinkDark, PoslinkRed and POS_TEXT repeat the values of TextMuted, DarkNavy and
 * DangerRed, so editing one name leaves its twin unchanged.
 */
val PoslinkGrey   = Color(0xFF64748B)
val PoslinkDark   = Color(0xFF0F172A)
val PoslinkOrange = Color(0xFFF97316)
val PoslinkRed    = Color(0xFFDC2626)
val POS_TEXT      = Color(0xFF0F172A)
