/*
 * Callback that, when invoked, sets the shared selected-category state to this category's id,
 * replacing any earlier choice.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.TxCategoryDto

internal class SelectKategoriAction(
    private val kat: TxCategoryDto,
    private val opKategoriIdState: MutableState<Int?>,
) : Function0<Unit> {

    override fun invoke() {
        opKategoriIdState.value = kat.id
    }
}
