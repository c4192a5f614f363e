/*
 * Runs the Recite screen for 静夜思 against the stub, with a MediaRecorder shadow that notes the file
 * the app records to. The first test grants the microphone, clicks 录音, writes bytes into the noted
 * file and stops, so the app sees a real take. It then plays, re-records, uploads and rates, and
 * checks what the stub received. The other tests refuse the permission, stop on an empty file, and
 * rate while the server is down, so the answer is queued and sent after the activity is recreated.
 */
package com.obderix.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.MainActivity
import com.obderix.app.TestBackend
import com.obderix.app.await
import com.obderix.app.click
import com.obderix.app.openTask
import com.obderix.stub.StubServer
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The shadow microphone writes nothing; this one notes the file the app records to, so a test can write the take. */
@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    @Implementation override fun setOutputFile(path: String) {
        super.setOutputFile(path)
        // Kept so the test can fill the file between start and stop.
        output = File(path)
    }
    /**
     * Shared by all instances; each setOutputFile overwrites it, so after 录音 it names the newest
     * take.
     */
    companion object { var output: File? = null }
}

/** Recite opened from Today — reveal, record, play, re-record, upload, rate against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [Microphone::class])
class ReciteScreenTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun open() {
        compose.openTask("静夜思")
        compose.await("显示原文核对", true)
    }
    /**
     * Grants through the shadow application, so the app's permission check passes without a
     * dialog.
     */
    private fun grant() = shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    private fun record(bytes: ByteArray): File {
        compose.click("录音")
        compose.await("正在录音", true)
        val file = Microphone.output!!
        // Written while recording, since the shadow writes nothing; without this the take is
        // empty, and the second test relies on that.
        file.writeBytes(bytes)
        compose.click("停止")
        compose.await("录音已完成，可试听", true)
        return file
    }

    @Test fun recordPlayRerecordUploadAndRate() {
        open()
        compose.click("显示原文核对")
        compose.onNodeWithText("床前明月光，疑是地上霜。举头望明月，低头思故乡。").assertExists()
        grant()

        val first = record(byteArrayOf(1, 2, 3))
        // Gives the file a length of 1000 ms, so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        compose.click("试听")
        compose.await("正在试听录音", true)
        compose.onNodeWithText("停止试听").assertExists()
        // Advancing the main looper by 2 s passes the 1 s length, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.await("试听结束", true)
        compose.click("重录")
        compose.await("已删除录音", true)
        // Re-recording deletes the earlier file.
        assertFalse(first.exists())
        compose.onNodeWithText("未录音").assertExists()

        val bytes = ByteArray(64) { it.toByte() }
        record(bytes)
        compose.click("上传录音")
        compose.await("录音已上传", true)
        val id = synchronized(backend.state) {
            val rec = backend.state.recordings.values.single()
            // 11 is the entry id of 静夜思.
            assertEquals(11, rec.entryId)
            assertArrayEquals(bytes, rec.bytes)
            rec.id
        }

        compose.click("很熟")
        compose.await("已记录，返回今日任务继续", true)
        val sent = synchronized(backend.state) { backend.state.received.single() }
        assertEquals(11, sent.getInt("entry_id"))
        assertEquals("recite", sent.getString("mode"))
        assertEquals(5, sent.getInt("result"))
        // The rating carries the id of the uploaded recording, and 很熟 is sent as result 5.
        assertEquals(id, sent.getInt("recording_id"))
    }

    @Test fun refusedMicrophoneAndEmptyTakeAreReported() {
        open()
        compose.click("录音")
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        compose.runOnUiThread {
            // Answers the request as denied, on the UI thread.
            compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        compose.await("需要麦克风权限才能录制背书", true)

        grant()
        compose.click("录音")
        compose.await("正在录音", true)
        // Stopped with nothing written, so the take file is empty.
        compose.click("停止")
        compose.await("录音时间太短或保存失败，请重新录制", true)
        compose.onNodeWithText("未录音").assertExists()
        compose.onNodeWithText("试听").assertIsNotEnabled()
    }

    @Test fun ratingOfflineIsQueuedAndSentLater() {
        open()
        compose.click("显示原文核对")
        val server = backend.server
        server.stop()
        compose.click("不熟")
        // With the server down, 不熟 goes to the offline queue, so the stub receives nothing yet.
        compose.await("已离线保存，联网后自动补传", true)
        assertEquals(0, synchronized(backend.state) { backend.state.received.size })

        backend.server = StubServer.start(server.port, server.state)
        // Opened again, the app flushes its queue.
        compose.activityRule.scenario.recreate()
        // Polls under the state's lock until the flushed answer arrives; 不熟 is sent as result 1.
        compose.waitUntil(10_000) { synchronized(backend.state) { backend.state.received.isNotEmpty() } }
        val sent = synchronized(backend.state) { backend.state.received.single() }
        assertEquals(11, sent.getInt("entry_id"))
        assertEquals(1, sent.getInt("result"))
    }
}
