package com.obderix.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.obderix.app.data.SessionStore
import com.obderix.stub.StubServer
import org.junit.rules.ExternalResource

/**
 * Test harness: before each test starts the stand-in backend (stubs/) on a free port, points the
 * app at it (System property obderix.base), clears the app's preferences and, when [bound], binds
 * the device so a token is stored. Stops the server after. Use it at rule order 0, before the
 * activity rule. To take the backend offline and back: `val s = backend.server; s.stop();
 * backend.server = StubServer.start(s.port, s.state)`.
 */
class TestBackend(private val bound: Boolean = true) : ExternalResource() {
    lateinit var server: StubServer
    val state get() = server.state
    private var applier: ObserverHandle? = null

    override fun before() {
        // AndroidViewModelFactory keeps the first test's Application in a static; drop it so this test's
        // AppViewModel gets this test's Application (and its preferences).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Compose applies main-thread state writes (a back press, a lifecycle event) through a dispatcher made in the
        // first test, which Robolectric's per-test looper reset can leave stuck; then Compose never gets idle. Apply them here.
        val main = Handler(Looper.getMainLooper())
        applier = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
        server = StubServer.start()
        System.setProperty("obderix.base", server.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("obderix_native", Context.MODE_PRIVATE).edit().clear().commit()
        if (bound) {
            val store = SessionStore(context)
            val token = synchronized(state) { state.bind(server.codes.first(), store.deviceNo()).getString("token") }
            store.setToken(token)
        }
    }

    override fun after() {
        applier?.dispose()
        server.stop()
        System.clearProperty("obderix.base")
    }
}
