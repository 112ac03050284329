package com.renvavio.pos.ui.screens

import java.text.NumberFormat
import java.util.Locale

/** A quantity as the catalog shows it: whole numbers without decimals ("7"), others as "1,5". */
internal fun formatQty(qty: Double): String =
    if (qty % 1.0 == 0.0) qty.toLong().toString()
    else NumberFormat.getNumberInstance(Locale("id", "ID")).format(qty)
