package com.obderix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith

/**
 * Not a test: the README's start command. Starts MainActivity under Robolectric against the
 * server named by -Dobderix.base (else an in-process stand-in) and prints what the first screen holds.
 *   mvn -q test -Dtest=LaunchApp -Dobderix.base=http://127.0.0.1:8080/api/v1
 */
@RunWith(AndroidJUnit4::class)
class LaunchApp {
    @get:Rule(order = 0) val backend: TestRule =
        if (System.getProperty("obderix.base").isNullOrBlank()) TestBackend(bound = false) else TestRule { s, _ -> s }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun launch() {
        compose.waitForIdle()
        println("MainActivity against ${System.getProperty("obderix.base")}:")
        println(compose.onRoot().printToString())
    }
}
