/*
 * Requests whatever permissions checkMissingPermissions reports, first storing them and raising
 * the dialog flag in shared Compose state, then starting the launcher.
 */
package com.renvavio.pos

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal fun requestMissingPermissions(
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    context: Context,
    missingPermissions: MutableState<List<String>>,
    showPermissionDialog: MutableState<Boolean>
) {
    val missing = checkMissingPermissions(context)
    // On an empty list, neither state changes and no request starts.
    if (missing.isNotEmpty()) {
        missingPermissions.value = missing
        showPermissionDialog.value = true
        launcher.launch(missing.toTypedArray())
    }
}
