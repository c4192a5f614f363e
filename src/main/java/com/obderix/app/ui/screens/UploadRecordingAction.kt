/*
 * Starts the upload of the current recording for one entry in a coroutine, so the click handler
 * returns at once while uploadIfNeeded runs with the view model and the shared states.
 */
package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.obderix.app.data.Entry
import com.obderix.app.ui.AppViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UploadRecordingAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val entry: Entry,
    private val recordingId: MutableState<Int?>,
    private val recordFile: MutableState<File?>,
    private val uploading: MutableState<Boolean>,
    private val audioMessage: MutableState<String?>,
    private val recordingMs: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Each invoke launches a separate coroutine in the given scope, and that coroutine is
        // cancelled along with the scope.
        scope.launch {
            uploadIfNeeded(
                vm,
                entry,
                recordingId,
                recordFile,
                uploading,
                audioMessage,
                recordingMs
            )
        }
    }
}
