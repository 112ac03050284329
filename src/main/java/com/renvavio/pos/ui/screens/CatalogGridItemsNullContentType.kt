package com.renvavio.pos.ui.screens

// Catalog — grid produk; contentType bawaan yang selalu null
object CatalogGridItemsNullContentType : (Any?) -> Any? by { null }
