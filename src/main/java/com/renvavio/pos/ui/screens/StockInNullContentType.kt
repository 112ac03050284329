/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.renvavio.pos.ui.screens

val StockInNullContentType: (Any?) -> Nothing? = { null }
