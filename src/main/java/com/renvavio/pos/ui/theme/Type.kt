package com.renvavio.pos.ui.theme

import androidx.compose.material3.Typography

/**
 * Material3's default type scale.
 */
val typography = Typography()
