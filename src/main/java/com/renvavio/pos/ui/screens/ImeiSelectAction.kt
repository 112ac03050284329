/*
 * Callable that, when invoked, stores its IMEI string as the selected IMEI and closes the IMEI
 * selection dialog.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

class ImeiSelectAction(
    private val imeiStr: String,
    private val selectedImei: MutableState<String>,
    private val showImeiSelectDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedImei.value = imeiStr
        showImeiSelectDialog.value = false
    }
}
