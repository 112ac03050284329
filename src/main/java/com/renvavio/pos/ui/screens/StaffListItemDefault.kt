package com.renvavio.pos.ui.screens

// Default content type for every item: none.
object StaffListItemDefault : (Any?) -> Nothing? { override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null }
