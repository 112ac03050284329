/*
 * Wraps one transaction's handleSetSelesai call as a no-argument callback. The constructor
 * captures the dto and the shared screen state, and each invocation forwards them together with
 * dto.id.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.TransaksiOnlineItemDto
import com.renvavio.pos.data.api.TransaksiOnlineResponseDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

class SetSelesaiAction(
    private val dto: TransaksiOnlineItemDto,
    private val scope: CoroutineScope,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val startDateIso: MutableState<String>,
    private val endDateIso: MutableState<String>,
    private val reportData: MutableState<TransaksiOnlineResponseDto?>
) : () -> Unit {
    /**
     * dto.id is read when the callback runs, not when it is constructed.
     */
    override fun invoke() = handleSetSelesai(scope, viewModel, context, isLoading, startDateIso, endDateIso, reportData, dto.id)
}
