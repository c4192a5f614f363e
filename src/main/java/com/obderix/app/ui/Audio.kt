/*
 * Wraps MediaRecorder and MediaPlayer so each object holds at most one native recorder or player
 * at a time. start and play first tear down whatever is current. stop nulls the field before
 * touching the native object, so a second stop or release does nothing. AudioRecorder returns the
 * output file twice: once from start, and again from stop, where a failed or empty take comes back
 * as null.
 */
package com.obderix.app.ui

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/**
 * 背书录音：start() 开始录到缓存目录里的 AAC 文件并返回它，stop() 返回录好的文件（缺失或为空时为 null）。
 */
class AudioRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    fun start(): File {
        release()
        val out = File(context.cacheDir, "recite-${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Moving a setter out of place throws IllegalStateException.
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(out.absolutePath)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            // On any failure the native recorder and the partial file are dropped, and the fields
            // stay null as release() left them.
            r.release()
            out.delete()
            throw e
        }
        recorder = r
        file = out
        return out
    }

    fun stop(): File? {
        val r = recorder ?: return null
        val out = file
        recorder = null
        file = null
        // MediaRecorder.stop throws when nothing was captured; the take is then unusable.
        val stopped = runCatching { r.stop() }.isSuccess
        r.release()
        // Example: a 0-byte file, or a stop that threw, both give null.
        return out?.takeIf { stopped && it.length() > 0 }
    }

    fun release() {
        stop()
    }
}

/** 录音试听：play() 播放文件，播完回调 onDone。 */
class AudioPlayer {
    private var player: MediaPlayer? = null

    fun play(file: File, onDone: () -> Unit) {
        stop()
        val p = MediaPlayer()
        try {
            p.setDataSource(file.absolutePath)
            // Completion tears down through stop() before onDone runs, so the callback sees no
            // player and may call play again.
            p.setOnCompletionListener {
                stop()
                onDone()
            }
            p.prepare()
            p.start()
        } catch (e: Exception) {
            p.release()
            throw e
        }
        player = p
    }

    fun stop() {
        val p = player ?: return
        player = null
        runCatching { p.stop() }
        p.release()
    }

    fun release() {
        stop()
    }
}
