package com.renvavio.pos.ui.screens

// Catalog — grid produk; key dihitung dari item pada index grid
class CatalogGridItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index -> key(items[index]) }
