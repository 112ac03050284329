package com.renvavio.pos.ui.components

import androidx.compose.runtime.Composable

/**
 * Renders nothing and emits no layout node, so it takes up no space.
 */
object ComposableSingletonsRenvavioImageView {
    /**
     * Konten kosong
     */
    internal val emptyPlaceholder: @Composable () -> Unit =
        {
            // Sengaja tidak menampilkan apa pun.
        }
}
