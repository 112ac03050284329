/*
 * Draws one full-width row of the category dropdown for a lazy list. The item at the index is read
 * as a string and shown on a rounded surface. When it matches newCategory, ignoring case, the row
 * gets a light fill and accent text; otherwise it is transparent. Clicking a row stores its
 * category and sets showCategoryDropdown to false.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

internal class CategoryDropdownItem(
  private val items: List<Any?>,
  private val newCategory: MutableState<String>,
  private val showCategoryDropdown: MutableState<Boolean>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
  public override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {

    var dirty = changed
    // When the caller left the scope bits (mask 14) unset, the composer is asked whether the scope
    // changed: 4 marks changed and 2 marks unchanged.
    if (changed and 14 == 0) {
      dirty = dirty or if (composer.changed(scope))
          4
         else
          2
    }
    // The index bits (mask 112) work the same way: 32 marks changed and 16 marks unchanged.
    if (changed and 112 == 0) {
      dirty = dirty or if (composer.changed(index)) 32 else 16
    }
    // The body is skipped only when the masked bits equal 146 and the composer is skipping. For
    // example, changed 0 with nothing changed gives dirty 18, which differs from 146, so the row
    // is drawn.
    if (dirty and 731 != 146 || !composer.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(
          -632812321,
          dirty,
          -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)",
        )
      }
      // Throws if index is out of range or the item is not a String.
      val category = items[index] as String
      // Runs the row as composable content with the composer handed in by the lazy list.
      composableLambda(composer, 128361742, true, @Composable {
        // remember(category) keeps one click handler per category across recompositions. Selection
        // is checked inside the content rather than once beforehand.
        Surface(
          modifier = Modifier
          .fillMaxWidth()
          .clickable(
              onClick = remember(category) {
              {
                // A single click both stores the chosen category and closes the dropdown.
                newCategory.value = category
                showCategoryDropdown.value = false
              }
              },
            ),
          shape = RoundedCornerShape(6.dp),
        color = if ((newCategory.value.equals(category, ignoreCase = true))) Color(0xFFEFF6FF) else Color.Transparent,
          content = {
            Text(
            text = category,
              fontSize = 12.sp,
            color =  (if (newCategory.value.equals(category, ignoreCase = true)) Color(0xFF7E5BEF) else Color(0xFF777E9A)),
              )
            },
        )
      }).invoke(composer, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Nothing needs redrawing, so the row from the previous composition stays.
      composer.skipToGroupEnd()
    }
  }
}
