package com.renvavio.pos.ui.screens

// Catalog — daftar keranjang; contentType bawaan yang selalu null
object CatalogListItemsNullContentType : (Any?) -> Any? by { null }
