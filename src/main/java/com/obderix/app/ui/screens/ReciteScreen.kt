/*
 * Shows one recitation task. The entry's text stays hidden until the user reveals it, a recorder
 * lets them capture, replay, discard and upload an attempt, and three rating buttons submit a
 * self-score. All changing UI values live in remembered MutableState holders declared at the top
 * of ReciteScreen. The top-level functions receive the holders themselves, not their values, so
 * they read and write the same state the composable reads when it recomposes. A rating stops any
 * recording and playback, then in a coroutine uploads a recording that has no id yet, and finally
 * sends the answer with that id.
 */
package com.obderix.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.obderix.app.data.Entry
import com.obderix.app.data.TaskItem
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.AudioPlayer
import com.obderix.app.ui.AudioRecorder
import com.obderix.app.ui.components.PageScaffold
import com.obderix.app.ui.components.PrimaryButton
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.danger
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.success
import com.obderix.app.ui.theme.warning
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds the screen for the task and its entry, with vm giving navigation and the repository.
 * Every value here is remembered, so it survives recomposition but starts over each time the
 * screen enters composition.
 */
@Composable
fun ReciteScreen(vm: AppViewModel, task: TaskItem, practice: String = "recite") {
    val context = LocalContext.current
    val recorder = remember { AudioRecorder(context) }
    val player = remember { AudioPlayer() }
    var revealed by remember { mutableStateOf(false) }
    // Each value that a helper changes is kept as a separate MutableState holder with a delegated
    // var beside it: the composable reads the var, and the helper gets the holder.
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    // Both messages start as an empty string, and the display checks isNullOrBlank, so empty and
    // null both hide the text.
    val messageState = remember { mutableStateOf<String?>("") }
    var message by messageState
    val recordingState = remember { mutableStateOf(false) }
    var recording by recordingState
    // Elapsed recording time in milliseconds, shown through formatClock and sent with the upload
    // as the recording's length.
    val recordingMsState = remember { mutableStateOf(0) }
    var recordingMs by recordingMsState
    val recordStartedAtState = remember { mutableStateOf(0L) }
    var recordStartedAt by recordStartedAtState
    val recordFileState = remember { mutableStateOf<File?>(null) }
    var recordFile by recordFileState
    // Server id of the uploaded recording. Null means the current file has not been uploaded,
    // which keeps the upload button enabled and makes uploadIfNeeded send the file.
    val recordingIdState = remember { mutableStateOf<Int?>(null) }
    var recordingId by recordingIdState
    val uploadingState = remember { mutableStateOf(false) }
    var uploading by uploadingState
    val playingState = remember { mutableStateOf(false) }
    var playing by playingState
    val audioMessageState = remember { mutableStateOf<String?>("") }
    var audioMessage by audioMessageState
    // Captured once when the screen is first composed. rate subtracts it from the submit time, so
    // the reported duration covers the whole visit, including reading, recording and playback.
    val startedAt = remember { System.currentTimeMillis() }
    val scope = rememberCoroutineScope()
    val entry = task.entry

    // Stops and releases playback and recording when the screen leaves composition, so the
    // microphone and player are not left running after navigating away.
    DisposableEffect(Unit) { ReleaseAudioOnDispose(player, recorder) }

    // Restarts whenever recording changes. While it is true, the displayed time refreshes every
    // 500 ms. When it turns false, the old loop is cancelled and the new one exits at once. The
    // live clock can lag by up to half a second, but stopRecording computes the final value
    // exactly.
    LaunchedEffect(recording) {
        while (recording) {
            recordingMs = (System.currentTimeMillis() - recordStartedAt).toInt()
            delay(500)
        }
    }

    // Stops playback first so the player and the microphone are not both active. State is reset
    // only after recorder.start succeeds. On failure the previous file, id and time stay as they
    // were and only the audio message changes, falling back to the microphone hint when the
    // exception has no message.
    val startRecording = {
        player.stop()
        playing = false
        runCatching { recorder.start() }
            .onSuccess {
                recordFile = null
                recordingId = null
                recordingMs = 0
                recordStartedAt = System.currentTimeMillis()
                recording = true
                audioMessage = "正在录音，点击“停止”结束"
            }
            .onFailure { e ->
                audioMessage = "开始录音失败：${e.message ?: "请检查麦克风"}"
            }
    }

    // Callback for the system permission dialog. A grant starts recording at once, so the user
    // need not tap again; a denial only sets a message.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording() else audioMessage = "需要麦克风权限才能录制背书"
    }

    PageScaffold(
        title = "背诵",
        onBack = { vm.back() },
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            Text(task.course.name, color = muted, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Text(entry.title.ifBlank { "未命名" }, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(18.dp))
            SectionCard {
                Text("回忆阶段", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
                if (revealed) {
                    Text(entry.content, fontSize = 18.sp, lineHeight = 31.sp)
                } else {
                    Text("先尽量回忆，再点击显示原文核对。", fontSize = 18.sp, lineHeight = 31.sp, color = muted)
                }
                Spacer(Modifier.height(18.dp))
                OutlinedButton(
                    onClick = { revealed = !revealed },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                ) { Text(if (revealed) "隐藏原文" else "显示原文核对") }
            }
            Spacer(Modifier.height(14.dp))
            SectionCard {
                Text("背诵录音", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
                // Three cases in order: an active recording shows the live clock, a finished file
                // shows its final length, and otherwise nothing is recorded. A failed stop leaves
                // recordFile null, so it falls to the last case.
                Text(
                    if (recording) "录音中 ${formatClock(recordingMs)}" else if (recordFile != null) "录音已完成 ${formatClock(recordingMs)}" else "未录音",
                    fontWeight = FontWeight.SemiBold,
                    color = if (recording) danger else muted,
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // One button toggles: while recording it stops, and otherwise it goes through
                    // the permission check first. It is disabled during an upload so a new
                    // recording cannot replace the file being sent.
                    Button(
                        onClick = if (recording) StopRecordingAction(recorder, recordingState, recordStartedAtState, recordingMsState, recordFileState, audioMessageState, recordingIdState) else RequestRecordingAction(context, startRecording, permissionLauncher),
                        enabled = !uploading,
                        shape = RoundedCornerShape(12.dp),
                    ) { Text(if (recording) "停止" else "录音") }
                    // Playback, and discard below, need a finished file and are blocked while
                    // recording or uploading.
                    Button(
                        onClick = PlayRecordingAction(player, playingState, recordFileState, audioMessageState),
                        enabled = !recording && recordFile != null && !uploading,
                        shape = RoundedCornerShape(12.dp),
                    ) { Text(if (playing) "停止试听" else "试听") }
                    Button(
                        onClick = DiscardRecordingAction(player, playingState, recordFileState, recordingIdState, recordingMsState, audioMessageState),
                        enabled = !recording && recordFile != null && !uploading,
                        shape = RoundedCornerShape(12.dp),
                    ) { Text("重录") }
                }
                Spacer(Modifier.height(10.dp))
                // Enabled only for a finished file without an id, so this button never uploads the
                // same recording twice. A discard or a new recording clears the id and enables it
                // again.
                Button(
                    onClick = UploadRecordingAction(scope, vm, entry, recordingIdState, recordFileState, uploadingState, audioMessageState, recordingMsState),
                    enabled = !recording && recordFile != null && recordingId == null && !uploading,
                    shape = RoundedCornerShape(12.dp),
                ) { Text(if (uploading) "上传中…" else "上传录音") }
                // Any message containing the failure word is coloured as an error; everything else
                // is muted.
                if (!audioMessage.isNullOrBlank()) Text(audioMessage.orEmpty(), color = if (audioMessage.orEmpty().contains("失败")) danger else muted, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
            Spacer(Modifier.height(18.dp))
            Text("这次记得怎么样？", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(10.dp))
            if (!message.isNullOrBlank()) {
                Text(message.orEmpty(), color = if (message.orEmpty().contains("失败")) danger else success, fontSize = 13.sp, modifier = Modifier.padding(bottom = 8.dp))
            }
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each rating passes a fixed score of 1, 3 or 5. The buttons stay disabled until
                // the text is revealed and while a submit or upload runs, so a second rating
                // cannot start a parallel submit.
                RatingButton("不熟", "1 天后再复习", Color(0xFFFFF1F0), danger, revealed && !submitting && !uploading, Modifier.weight(1f)) {
                    rate(player, scope, recordingState, recorder, recordStartedAtState, recordingMsState, recordFileState, audioMessageState, recordingIdState, playingState, vm, entry, startedAt, submittingState, messageState, uploadingState, 1)
                }
                RatingButton("一般", "按当前节奏", Color(0xFFFFF7E6), warning, revealed && !submitting && !uploading, Modifier.weight(1f)) {
                    rate(player, scope, recordingState, recorder, recordStartedAtState, recordingMsState, recordFileState, audioMessageState, recordingIdState, playingState, vm, entry, startedAt, submittingState, messageState, uploadingState, 3)
                }
                RatingButton("很熟", "进入下一阶段", Color(0xFFEAF8EF), success, revealed && !submitting && !uploading, Modifier.weight(1f)) {
                    rate(player, scope, recordingState, recorder, recordStartedAtState, recordingMsState, recordFileState, audioMessageState, recordingIdState, playingState, vm, entry, startedAt, submittingState, messageState, uploadingState, 5)
                }
            }
            Spacer(Modifier.height(22.dp))
            // Leaving is blocked only while submitting; an upload started from the upload button
            // does not disable this button.
            PrimaryButton(if (submitting) "提交中…" else "返回今日任务", !submitting, { vm.back() })
            Spacer(Modifier.height(30.dp))
        }
    }
}

// The screen's actions, shared with its pieces: each reads and writes the screen's state holders.
internal fun requestRecording(context: Context, startRecording: () -> Result<File>, permissionLauncher: ManagedActivityResultLauncher<String, Boolean>) {
    // Starts at once when RECORD_AUDIO is already granted; otherwise it asks, and the launcher's
    // callback starts recording if the user grants it.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
        startRecording()
    } else {
        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }
}

/**
 * Ends capture and takes the final time from the stored start rather than the ticking counter,
 * clamped at zero so a negative difference never shows. When recorder.stop returns null, recording
 * is still cleared and recordFile becomes null, so the controls go back to the not-recorded state
 * and the id is left as it was.
 */
internal fun stopRecording(recorder: AudioRecorder, recordingState: MutableState<Boolean>, recordStartedAtState: MutableState<Long>, recordingMsState: MutableState<Int>, recordFileState: MutableState<File?>, audioMessageState: MutableState<String?>, recordingIdState: MutableState<Int?>) {
    var recording by recordingState
    val recordStartedAt by recordStartedAtState
    var recordingMs by recordingMsState
    var recordFile by recordFileState
    var audioMessage by audioMessageState
    var recordingId by recordingIdState

    val file = recorder.stop()
    recording = false
    recordingMs = (System.currentTimeMillis() - recordStartedAt).toInt().coerceAtLeast(0)
    recordFile = file
    if (file == null) {
        audioMessage = "录音时间太短或保存失败，请重新录制"
        return
    }
    // A new file makes any earlier upload stale, so the id is cleared and this file can be
    // uploaded.
    recordingId = null
    audioMessage = "录音已完成，可试听、重录或直接提交自评"
}

/**
 * Works as a toggle: a tap while playing stops playback and returns. With no file it does nothing.
 */
internal fun playRecording(player: AudioPlayer, playingState: MutableState<Boolean>, recordFileState: MutableState<File?>, audioMessageState: MutableState<String?>) {
    var playing by playingState
    val recordFile by recordFileState
    var audioMessage by audioMessageState

    if (playing) {
        player.stop()
        playing = false
        return
    }
    val file = recordFile ?: return
    runCatching {
        // The completion callback resets the state when playback ends by itself. playing is set
        // only after play returns, so if play throws, the failure branch runs and the flag stays
        // false.
        player.play(file) {
            playing = false
            audioMessage = "试听结束"
        }
        playing = true
        audioMessage = "正在试听录音"
    }.onFailure { e ->
        playing = false
        audioMessage = "试听失败：${e.message ?: "请重试"}"
    }
}

/**
 * Stops playback before deleting the file, then clears the file, id and time so the screen shows
 * the not-recorded state. The result of delete is ignored.
 */
internal fun discardRecording(player: AudioPlayer, playingState: MutableState<Boolean>, recordFileState: MutableState<File?>, recordingIdState: MutableState<Int?>, recordingMsState: MutableState<Int>, audioMessageState: MutableState<String?>) {
    var playing by playingState
    var recordFile by recordFileState
    var recordingId by recordingIdState
    var recordingMs by recordingMsState
    var audioMessage by audioMessageState

    player.stop()
    playing = false
    recordFile?.delete()
    recordFile = null
    recordingId = null
    recordingMs = 0
    audioMessage = "已删除录音，可重新录制"
}

// Uploads the current recording once; later calls reuse the stored id.
internal suspend fun uploadIfNeeded(vm: AppViewModel, entry: Entry, recordingIdState: MutableState<Int?>, recordFileState: MutableState<File?>, uploadingState: MutableState<Boolean>, audioMessageState: MutableState<String?>, recordingMsState: MutableState<Int>): Int? {
    var recordingId by recordingIdState
    val recordFile by recordFileState
    var uploading by uploadingState
    var audioMessage by audioMessageState
    val recordingMs by recordingMsState

    // An existing id returns at once without touching uploading or the message, so a rating after
    // a manual upload sends no second copy.
    recordingId?.let { return it }
    val file = recordFile ?: return null
    uploading = true
    audioMessage = "正在上传录音…"
    return try {
        // recordingMs is widened to Long for the length argument. Any exception returns null, and
        // the finally block clears uploading on both paths.
        val upload = vm.repo.uploadRecording(entry.id, file, recordingMs.toLong())
        recordingId = upload.id
        audioMessage = "录音已上传，家长可在管理端回听"
        upload.id
    } catch (e: Exception) {
        audioMessage = "录音上传失败：${e.message ?: "请重试"}"
        null
    } finally {
        uploading = false
    }
}

/**
 * Submits a self-rating. A running recording is stopped synchronously first, so its file exists
 * before the coroutine reads recordFile; playback is stopped too. The work runs in the screen's
 * remembered coroutine scope, so it is cancelled if the screen leaves composition.
 */
internal fun rate(player: AudioPlayer, scope: CoroutineScope, recordingState: MutableState<Boolean>, recorder: AudioRecorder, recordStartedAtState: MutableState<Long>, recordingMsState: MutableState<Int>, recordFileState: MutableState<File?>, audioMessageState: MutableState<String?>, recordingIdState: MutableState<Int?>, playingState: MutableState<Boolean>, vm: AppViewModel, entry: Entry, startedAt: Long, submittingState: MutableState<Boolean>, messageState: MutableState<String?>, uploadingState: MutableState<Boolean>, result: Int) {
    val recording by recordingState
    var playing by playingState
    var submitting by submittingState
    var message by messageState

    if (recording) stopRecording(recorder, recordingState, recordStartedAtState, recordingMsState, recordFileState, audioMessageState, recordingIdState)
    player.stop()
    playing = false
    scope.launch {
        submitting = true
        message = ""
        // A failed upload returns null, and the answer is still sent without a recording id, while
        // the failure stays visible in the audio message.
        val uploadedId = uploadIfNeeded(vm, entry, recordingIdState, recordFileState, uploadingState, audioMessageState, recordingMsState)
        try {
            // The practice type is sent as the literal "recite", and the duration is the time
            // since the screen opened. Example: opening at 10 000 ms and submitting at 70 000 ms
            // sends 60 000.
            val outcome = vm.repo.answer(
                entry.id,
                result,
                "recite",
                System.currentTimeMillis() - startedAt,
                recordingId = uploadedId,
            )
            // outcome.queued tells an answer stored for later apart from one already recorded, and
            // each gets its own message.
            message = if (outcome.queued) "已离线保存，联网后自动补传" else "已记录，返回今日任务继续"
        } catch (e: Exception) {
            message = "提交失败：${e.message ?: "请重试"}"
        } finally {
            submitting = false
        }
    }
}

/**
 * Two-line button with a bold title and a smaller hint. When disabled, it fades its own colours
 * (background to 45% and text to 50% alpha) instead of using the theme's disabled colours.
 */
@Composable
private fun RatingButton(
    title: String,
    subtitle: String,
    bg: Color,
    fg: Color,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.height(76.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = bg,
            contentColor = fg,
            disabledContainerColor = bg.copy(alpha = 0.45f),
            disabledContentColor = fg.copy(alpha = 0.5f),
        ),
        contentPadding = PaddingValues(4.dp),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Text(subtitle, fontSize = 10.sp)
        }
    }
}

/**
 * Formats milliseconds as minutes and seconds with two-digit fields, dropping anything below a
 * whole second. Example: 75 400 ms is 75 s, shown as 01:15, and negative input shows 00:00.
 * Minutes are not capped, so 100 minutes print as 100:00.
 */
private fun formatClock(ms: Int): String {
    val seconds = (ms / 1000).coerceAtLeast(0)
    return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)
}
