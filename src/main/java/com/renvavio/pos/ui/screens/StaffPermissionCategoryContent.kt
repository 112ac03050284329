/*
 * Renders one category of staff permissions as a title over indented groups, where each permission
 * is a checkbox row bound to a map of key to granted flag that the caller owns inside a
 * MutableState. Every row reads its flag from that map, and every toggle writes back a new map
 * with that single key replaced. Assigning the new map to the state recomposes all readers, so
 * other categories sharing the same state stay in step.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.theme.TextDark

// One permission category: its title, then each group with a checkbox row per permission key.
@Composable
internal fun StaffPermissionCategoryContent(
    cat: String,
    groups: List<kotlin.Pair<String, List<kotlin.Pair<String, String>>>>,
    selectedPerms: androidx.compose.runtime.MutableState<Map<String, Boolean>>
) {
    Column(
        modifier = androidx.compose.ui.Modifier.padding(10.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.Start
    ) {
        Text(
            text = cat.uppercase(),
            color = TextDark,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black
        )
        // Each group pair splits into a heading and its list of key/label pairs. An empty groups
        // list leaves only the title.
        groups.forEach { (groupName, items) ->
            Column(
                modifier = androidx.compose.ui.Modifier.padding(start = 4.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start
            ) {
                Text(
                    text = groupName,
                    color = androidx.compose.ui.graphics.Color(0xFF0066FF),
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.Bold
                )
                // A key missing from the map compares as not true, so it shows as unchecked. For
                // example, with the map holding refund=true, a row for void shows unchecked until
                // it is clicked.
                items.forEach { (key, label) ->
                    val isChecked = selectedPerms.value[key] == true
                    // The whole row is a tap target that flips the isChecked value read when this
                    // row was composed. Adding a pair to the map builds a new map instead of
                    // changing the old one, and the state assignment is what recomposes the
                    // screen. If one key appears in two rows, both rows show and change the same
                    // entry.
                    Row(
                        modifier = androidx.compose.ui.Modifier
                            .fillMaxWidth()
                            .clickable(onClick = {
                                selectedPerms.value = selectedPerms.value + (key to !isChecked)
                            })
                            .padding(vertical = 2.dp),
                        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                    ) {
                        // The checkbox stores the value it is handed instead of negating
                        // isChecked, so a tap on it and a tap on the row give the same result.
                        Checkbox(
                            checked = isChecked,
                            onCheckedChange = { checked ->
                                selectedPerms.value = selectedPerms.value + (key to checked)
                            },
                            colors = CheckboxDefaults.colors(checkedColor = androidx.compose.ui.graphics.Color(0xFF0066FF))
                        )
                        Text(
                            text = label,
                            color = androidx.compose.ui.graphics.Color(0xFF334155),
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
    }
}
