/*
 * Draws the four bottom-bar tabs from one label-and-icon list and ties each tab to
 * AppViewModel.mainTab by its list index.
 */
package com.obderix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** AppRoot's bottom tabs; tab i selects vm.mainTab = i. */
@Composable
fun RowScope.MainNavigationItems(vm: AppViewModel) {
    // A tab's position in this list is its tab number, so 错题 is 2. Reordering the list changes
    // what each mainTab value shows.
    listOf("今日" to Icons.Filled.Home, "统计" to Icons.Filled.DateRange, "错题" to Icons.Filled.Edit, "我的" to Icons.Filled.Person)
        .forEachIndexed { i, (label, icon) ->
            NavigationBarItem(selected = vm.mainTab == i, onClick = { vm.selectTab(i) }, icon = { Icon(icon, null) }, label = { Text(label) })
        }
}
