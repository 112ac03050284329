/*
 * Maps a lazy list index to a content type by passing the item at that index to contentType.
 */
package com.renvavio.pos.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CategoryDropdownContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException when index is outside items.
   */
  public override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
