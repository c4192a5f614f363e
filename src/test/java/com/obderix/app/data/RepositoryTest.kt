package com.obderix.app.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obderix.app.TestBackend
import com.obderix.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.io.IOException

/** Repository against the stand-in: envelope codes, the me/today cache and the offline answer queue. */
@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    @get:Rule val backend = TestBackend()
    private val store by lazy { SessionStore(ApplicationProvider.getApplicationContext()) }
    private val repo by lazy { Repository(store) }

    private fun codeOf(block: suspend () -> Unit): Int = runBlocking {
        try { block(); 0 } catch (e: ApiException) { e.code }
    }

    private fun throwsIo(block: suspend () -> Unit) = runBlocking {
        try { block(); false } catch (e: IOException) { true }
    }

    /** Stops the stand-in for [block], then starts it again on the same port with the same data. */
    private fun offline(block: () -> Unit) {
        val s = backend.server
        s.stop()
        try { block() } finally { backend.server = StubServer.start(s.port, s.state) }
    }

    @Test fun envelopeCodesThrowApiExceptionsAndBindStoresTheToken() = runBlocking<Unit> {
        repo.me()
        val old = store.getToken()
        store.setToken("")
        // A refusal is not a failed connection: no cached copy stands in for it.
        assertEquals(20004, codeOf { repo.me() })
        assertEquals(20002, codeOf { repo.bind(backend.state.expiredCode) })
        assertEquals(20001, codeOf { repo.bind("ZZZZZZZZ") })
        val code = backend.server.codes.first()
        repo.bind(code)
        assertNotEquals(old, store.getToken())
        assertFalse(repo.me().fromCache)
        assertEquals(20003, codeOf { repo.bind(code) })
    }

    @Test fun meAndTodayFallBackToTheLastGoodResponse() = runBlocking<Unit> {
        offline {
            assertTrue(throwsIo { repo.me() })
            assertTrue(throwsIo { repo.today() })
        }
        assertFalse(repo.me().fromCache)
        val task = repo.today().data.tasks.first()
        assertFalse(repo.answer(task.entry.id, 5, "recite", 1000).queued)
        // The cache follows each good response, so the offline copy shows the task done.
        assertFalse(repo.today().fromCache)
        offline {
            val today = runBlocking { repo.today() }
            assertTrue(today.fromCache)
            assertEquals(1, today.data.tasks.first { it.id == task.id }.status)
            val me = runBlocking { repo.me() }
            assertTrue(me.fromCache)
            assertEquals("李小雨", me.data.student.name)
        }
    }

    @Test fun offlineAnswersQueueAndFlushDeliversThoseTheServerTakes() = runBlocking<Unit> {
        val entry = repo.today().data.tasks.first().entry.id
        offline {
            runBlocking {
                assertTrue(repo.answer(999_999, 3, "recite", 1000).queued)
                assertTrue(repo.answer(entry, 5, "write", 2000, accuracy = 97.5).queued)
                // Still offline: nothing is sent and nothing is lost.
                repo.flushQueue()
            }
        }
        assertEquals(2, store.pendingAnswers().size)
        val token = store.getToken()
        store.setToken("")
        // 20004 reaches the caller (AppRoot routes it to authExpired) and both bodies stay queued.
        assertEquals(20004, codeOf { repo.flushQueue() })
        assertEquals(2, store.pendingAnswers().size)
        store.setToken(token)
        // The unknown entry is refused and kept; the answer behind it is delivered.
        assertEquals(40400, codeOf { repo.flushQueue() })
        assertEquals(1, store.pendingAnswers().size)
        assertTrue(store.pendingAnswers().single().contains("999999"))
        val got = backend.state.received.single()
        assertEquals(entry, got.getInt("entry_id"))
        assertEquals("write", got.getString("mode"))
        assertEquals(97.5, got.getDouble("accuracy"), 0.0)
    }
}
