package com.obderix.app.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.obderix.app.data.Repository
import com.obderix.app.data.SessionStore

/** The app's one view model: the repository, the screen stack and the selected main tab. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val store = SessionStore(app)
    val repo = Repository(store)

    /** Empty renders as Bind; a stored token starts on Main. */
    val stack = mutableStateListOf<Screen>().apply { if (store.getToken().isNotBlank()) add(Screen.Main) }

    var mainTab by mutableIntStateOf(0)
        private set

    fun navigate(screen: Screen) { stack.add(screen) }

    /** Main is the root once bound; any other top (About over Bind, say) pops. */
    fun back() { if (stack.lastOrNull() != Screen.Main) stack.removeLastOrNull() }

    /** Clears the stack and shows [screen] alone. */
    fun replace(screen: Screen) { stack.clear(); stack.add(screen) }

    fun selectTab(index: Int) { mainTab = index }

    fun authExpired() { store.clearAll(); stack.clear() }

    fun backToTodayTask() { replace(Screen.Main); selectTab(0) }

    /** The first-run screen is Bind; shown again over the current screen, back returns. */
    fun showOnboarding() = navigate(Screen.Bind)
}
