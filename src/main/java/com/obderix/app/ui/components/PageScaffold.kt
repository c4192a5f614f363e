/*
 * Wraps a Material 3 Scaffold on the theme's page background. Its white TopAppBar takes the title,
 * navigation icon and actions from the PageScaffoldTitle, PageScaffoldNavIcon and
 * PageScaffoldActions helpers.
 */
package com.obderix.app.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.obderix.app.ui.theme.pageBg

/** A sub page: white top bar with title, optional back arrow and actions; content gets the bar's padding. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PageScaffold(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // The Scaffold's inner padding is handed to content unchanged. Content must apply it, or its
    // top is drawn under the bar.
    Scaffold(
        containerColor = pageBg,
        topBar = {
            TopAppBar(
                title = { PageScaffoldTitle(title) },
                navigationIcon = { PageScaffoldNavIcon(onBack) },
                actions = { PageScaffoldActions(actions) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
            )
        },
    ) { padding -> content(padding) }
}
