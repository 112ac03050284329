/*
 * Removes the "scanned_barcode" saved-state entry from a back stack entry when a barcode is given.
 */
package com.renvavio.pos

import androidx.navigation.NavBackStackEntry

internal fun NavBackStackEntry.processScannedBarcode(
    scannedBarcode: String?,
): Unit {
// A null barcode leaves the saved entry untouched.
if (scannedBarcode != null) {
    this.savedStateHandle
        .remove<String>("scanned_barcode")
}
}
