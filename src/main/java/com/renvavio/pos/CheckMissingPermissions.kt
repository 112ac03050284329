package com.renvavio.pos

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * The runtime permissions of the manifest that this device asks for and the user has not granted.
 */
fun checkMissingPermissions(context: Context): List<String> {
    val runtime = mutableListOf(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        runtime += listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) runtime += Manifest.permission.POST_NOTIFICATIONS
    return runtime.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
}
