package com.renvavio.pos.ui.screens

// Catalog — daftar keranjang; contentType dihitung dari item pada index daftar
class CatalogListItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index -> contentType(items[index]) }
