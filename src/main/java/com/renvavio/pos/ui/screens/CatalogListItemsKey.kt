package com.renvavio.pos.ui.screens

// Catalog — daftar keranjang; key dihitung dari item pada index daftar
class CatalogListItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index -> key(items[index]) }
