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

val Brand = Color(0xFF2F6FED)
val BrandDark = Color(0xFF1D4FBF)
val BrandSoft = Color(0xFFE9F0FF)
val PageBg = Color(0xFFF6F8FD)
val Ink = Color(0xFF1F2937)
val Muted = Color(0xFF6B7280)
val Border = Color(0xFFE7EBF3)
val Success = Color(0xFF16A34A)
val Warning = Color(0xFFF59E0B)
val Danger = Color(0xFFDC2626)
val Purple = Color(0xFF7C3AED)

// Lowercase names the screens import; on the JVM their getters would clash with the ones above.
@get:JvmName("brandLc") val brand = Brand; @get:JvmName("brandDarkLc") val brandDark = BrandDark
@get:JvmName("brandSoftLc") val brandSoft = BrandSoft; @get:JvmName("pageBgLc") val pageBg = PageBg
@get:JvmName("inkLc") val ink = Ink; @get:JvmName("mutedLc") val muted = Muted; @get:JvmName("successLc") val success = Success
@get:JvmName("warningLc") val warning = Warning; @get:JvmName("dangerLc") val danger = Danger

private val colors = lightColorScheme(
    primary = Brand,
    onPrimary = Color.White,
    primaryContainer = BrandSoft,
    onPrimaryContainer = BrandDark,
    secondary = Color(0xFF0EA5A4),
    background = PageBg,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
    surfaceVariant = Color(0xFFF0F3FA),
    onSurfaceVariant = Muted,
    error = Danger,
    outline = Border,
)

private val typography = Typography(
    headlineLarge = TextStyle(color = Ink, fontSize = 30.sp, fontWeight = FontWeight.Bold),
    headlineMedium = TextStyle(color = Ink, fontSize = 24.sp, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(color = Ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(color = Ink, fontSize = 16.sp),
    bodyMedium = TextStyle(color = Ink, fontSize = 14.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
)

@Composable
fun ObderixTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Previews have no Activity window, so window styling only runs on a device.
    if (!view.isInEditMode) {
        SideEffect {
            // A context that is not an Activity has no window to style, so the effect does
            // nothing.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            window.statusBarColor = Color.White.toArgb()
            window.navigationBarColor = Color.White.toArgb()
            // isNavigationBarContrastEnforced exists only from API 29 (Q) up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = false
            }
            val controller = WindowCompat.getInsetsController(window, view)
            // Light appearance gives dark system icons, so they stay visible on the white bars set
            // above.
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
    }
    MaterialTheme(colorScheme = colors, typography = typography, content = content)
}
