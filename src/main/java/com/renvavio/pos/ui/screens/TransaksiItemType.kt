package com.renvavio.pos.ui.screens

// Default content type for lazy list items: always null
object TransaksiItemType : (Any?) -> Any? { override fun invoke(it: Any?): Any? = null }
