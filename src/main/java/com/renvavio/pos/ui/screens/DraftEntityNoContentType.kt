/*
 * Returns null for every item, so all items share one content type.
 */
package com.renvavio.pos.ui.screens

internal object DraftEntityNoContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Nothing? = null
}
