/*
 * Turns a per-item contentType function into one that takes a list index, by looking up
 * items[index] first.
 */
package com.renvavio.pos.ui.screens

import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda(
    val contentType: Function1<Any?, Any?>,
    val items: List<*>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
