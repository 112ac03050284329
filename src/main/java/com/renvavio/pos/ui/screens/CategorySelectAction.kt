/*
 * Click handler for a chip: it stores the category name upper-cased in the shared category state.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

class CategorySelectAction(private val catName: String, private val newCategory: MutableState<String>) : () -> Unit {
    override fun invoke() {
        newCategory.value = catName.uppercase()
    }
}
