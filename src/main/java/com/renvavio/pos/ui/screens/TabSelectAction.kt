/*
 * A tab click handler: invoking it writes its key into the shared selected-tab state, so readers
 * recompose.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

internal class TabSelectAction(
    private val tKey: String,
    private val selectedTab: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = tKey
    }
}
