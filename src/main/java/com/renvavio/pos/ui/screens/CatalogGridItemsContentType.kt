package com.renvavio.pos.ui.screens

// Catalog — grid produk; contentType dihitung dari item pada index grid
class CatalogGridItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index -> contentType(items[index]) }
