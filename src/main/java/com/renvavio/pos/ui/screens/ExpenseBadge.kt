package com.renvavio.pos.ui.screens

/**
 * The category badge art is not in this build's resources, so every category gets the text
 * label; the placeholder keeps the row's drawable branch for when the art exists.
 */
fun getExpenseBadgeDrawableRes(kategori: String): Int? = null

/** The badge text: the category in capitals, "LAIN-LAIN" when blank. */
fun getExpenseBadgeLabel(kategori: String): String = kategori.trim().ifEmpty { "Lain-lain" }.uppercase()
