/*
 * A reusable no-argument click action that applies one category as the filter and then hides the
 * category filter dialog.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectCategoryFilter(
    private val cat: String,
    private val selectedCategoryFilter: MutableState<String>,
    private val showCategoryFilterDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedCategoryFilter.value = cat
        showCategoryFilterDialog.value = false
    }
}
