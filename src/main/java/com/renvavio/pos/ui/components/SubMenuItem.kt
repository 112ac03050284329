/*
 * Pairs a submenu title and drawer destination with a string predicate for its selected state.
 */
package com.renvavio.pos.ui.components

data class SubMenuItem(
    val title: String,
    val destination: DrawerDestination,
    val isSelectedRoute: (String) -> Boolean
)
