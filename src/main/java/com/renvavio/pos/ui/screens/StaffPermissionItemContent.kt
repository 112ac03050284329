/*
 * Renders a lazy-list row for one entry of items. The entry's key and its nested pairs are placed
 * in a rounded, bordered surface and handed to StaffPermissionCategoryContent. The same
 * MutableState goes to every row, so all rows share one selection map instead of each holding its
 * own.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg

/**
 * Draws one permission category (its groups and checkboxes) per lazy-list row.
 */
class StaffPermissionItemContent(
    private val items: List<Pair<String, List<Pair<String, List<Pair<String, String>>>>>>,
    private val selectedPermsState: MutableState<Map<String, Boolean>>
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called from inside a lazy-list
     * item's content.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Each entry pairs a category with its groups; the index must be within items.
        val (moduleKey, perms) = items[index]
                                        Surface(
                                            Modifier.fillMaxWidth(),
                                            shape = RoundedCornerShape(12.dp),
                                            color = LightBg,
                                            border = BorderStroke(1.dp, BorderColor)
                                        ) {
                                            // The state object is passed rather than its value, so
                                            // the nested content reads the latest map when it
                                            // recomposes.
                                            StaffPermissionCategoryContent(moduleKey, perms, selectedPermsState)
                                        }
    }
}
