/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.renvavio.pos.ui.screens

import kotlin.jvm.internal.Lambda

object NullContentTypeLambda : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
