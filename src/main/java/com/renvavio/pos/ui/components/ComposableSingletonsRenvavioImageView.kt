package com.renvavio.pos.ui.components

import androidx.compose.runtime.Composable

/**
 * Renders nothing and emits no layout node, so it takes up no space.
 */
@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsRenvavioImageView {
    /**
     * Konten kosong
     */
    internal val emptyPlaceholder: @Composable () -> Unit =
        {
            // Sengaja tidak menampilkan apa pun.
        }
}
