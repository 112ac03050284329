/*
 * Plain record holding a key together with its group and label.
 */
package com.renvavio.pos.ui.screens

data class ResetTargetItem(
    val key: String,
    val group: String,
    val label: String
)
