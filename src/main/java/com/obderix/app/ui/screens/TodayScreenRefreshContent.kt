/*
 * Draws the refresh slot of the Today header: a small spinner while the shared loading state is
 * true, otherwise a refresh icon, both in the brand color.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obderix.app.ui.theme.brand

internal class TodayScreenRefreshContent(
    private val loading: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading loading.value during composition subscribes this content to the state, so each
        // change recomposes it and swaps the spinner and the icon.
        if (loading.value) {
            // The 18 dp size and 2 dp stroke keep the spinner small enough to sit in the icon's
            // place.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = brand,
            )
        } else {
            // The content description is what accessibility services read for the icon; the
            // spinner branch sets no such label.
            Icon(
                Icons.Default.Refresh,
                contentDescription = "刷新",
                tint = brand,
            )
        }
    }
}

/** Called directly, not handed over as a lambda value. */
@Composable
internal fun refreshIcon(loading: MutableState<Boolean>) { TodayScreenRefreshContent(loading)() }
