/*
 * Bundles the context, a start function that returns Result<File>, and a launcher that takes a
 * String and yields a Boolean, so that invoke hands all three to requestRecording.
 */
package com.obderix.app.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import java.io.File

internal class RequestRecordingAction(
    private val context: Context,
    private val startRecording: () -> Result<File>,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {
    override fun invoke() {
        requestRecording(context, startRecording, permissionLauncher)
    }
}
