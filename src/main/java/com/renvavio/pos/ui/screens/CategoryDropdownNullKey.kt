/*
 * Key function that returns null for every item, whatever is passed in.
 */
package com.renvavio.pos.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object CategoryDropdownNullKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  override fun invoke(it: Any?): Nothing? = null
}
