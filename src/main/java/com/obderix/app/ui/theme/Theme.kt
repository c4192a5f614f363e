/*
 * Defines the app's light Material 3 theme: a shared colour palette, a colour scheme and a type
 * scale built from it, and ObderixTheme, which wraps content in both. On each successful
 * composition outside edit mode, a side effect paints the status and navigation bars white and
 * switches their icons to dark so they stay readable.
 */
package com.obderix.app.ui.theme

import android.app.Activity
import android.os.Build

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

/**
 * These colours are public so screens can use them directly, beside the scheme roles mapped from
 * them below.
 */
val brand = Color(0xFF2F6FED)
val brandDark = Color(0xFF1D4FBF)
val brandSoft = Color(0xFFE9F0FF)
val pageBg = Color(0xFFF6F8FD)
val ink = Color(0xFF1F2937)
val muted = Color(0xFF6B7280)
val border = Color(0xFFE7EBF3)
val success = Color(0xFF16A34A)
val warning = Color(0xFFF59E0B)
val danger = Color(0xFFDC2626)
val purple = Color(0xFF7C3AED)

private val colors = lightColorScheme(
    primary = brand,
    onPrimary = Color.White,
    primaryContainer = brandSoft,
    onPrimaryContainer = brandDark,
    secondary = Color(0xFF0EA5A4),
    background = pageBg,
    onBackground = ink,
    surface = Color.White,
    onSurface = ink,
    surfaceVariant = Color(0xFFF0F3FA),
    onSurfaceVariant = muted,
    error = danger,
    outline = border,
)

/**
 * labelLarge sets no colour, so label text takes the surrounding content colour.
 */
private val typography = Typography(
    headlineLarge = TextStyle(color = ink, fontSize = 30.sp, fontWeight = FontWeight.Bold),
    headlineMedium = TextStyle(color = ink, fontSize = 24.sp, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(color = ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(color = ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(color = ink, fontSize = 16.sp),
    bodyMedium = TextStyle(color = ink, fontSize = 14.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
)

@Composable
fun ObderixTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Preview rendering runs in edit mode with no real window, so bar styling is skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            // If the view's context is not an Activity, there is no window to style and the block
            // returns early.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            window.statusBarColor = Color.White.toArgb()
            window.navigationBarColor = Color.White.toArgb()
            // The contrast flag exists only from API 29; turning it off stops the system drawing a
            // scrim over the white navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = false
            }
            val controller = WindowCompat.getInsetsController(window, view)
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
    }
    MaterialTheme(colorScheme = colors, typography = typography, content = content)
}
