/*
 * Wraps today's data for a lazy list item.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import com.obderix.app.data.TodayData

/**
 * Passes data.stats.streak alongside data to TodayHero.
 */
class TodayScreenHero(private val data: TodayData) { @Composable fun LazyItemScope.Content() { TodayHero(data, data.stats.streak) } }
