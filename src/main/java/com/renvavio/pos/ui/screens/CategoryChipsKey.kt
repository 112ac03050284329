/*
 * Maps a lazy list index to a stable key by passing the item at that index to key.
 */
package com.renvavio.pos.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CategoryChipsKey(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException when index is outside items.
   */
  public override fun invoke(index: Int): Any? = key.invoke(items[index])
}
