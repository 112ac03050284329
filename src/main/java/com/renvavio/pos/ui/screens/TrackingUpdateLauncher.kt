/*
 * Wraps a tracking refresh as a no-argument function object, so it fits wherever a () -> Unit
 * callback is expected.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TrackingUpdateLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val po: TrackingPoItem,
    private val timeFormat: SimpleDateFormat,
    private val fullTimelinePoTarget: MutableState<TrackingPoItem?>
) : () -> Unit {
    override fun invoke() {
        // Launch returns at once, and each invocation starts its own effect in the scope, which
        // prepends its own entry.
        scope.launch { trackingUpdateEffect(context, po, timeFormat, fullTimelinePoTarget) }
    }
}
