/*
 * Click handler for a dropdown item: it stores the chosen category upper-cased, then closes the
 * dropdown by clearing its shared flag.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

class CategoryDropdownSelectAction(private val cat: String, private val newCategory: MutableState<String>, private val showCategoryDropdown: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        newCategory.value = cat.uppercase()
        showCategoryDropdown.value = false
    }
}
