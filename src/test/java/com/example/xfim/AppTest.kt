package com.example.xfim

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.xfim.data.network.RetrofitClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Rule

/** Starts the real MainActivity as its launcher does, against a FakeApi server, and stops both after each test. */
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * 26 movies make a full page of 24 and then a short page of 2.
     */
    protected val api = FakeApi(total = 26)
    /**
     * Every request to the server is answered by api.
     */
    private val server = MockWebServer().apply { dispatcher = api }
    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    protected var scenario: ActivityScenario<MainActivity>? = null

    protected fun launchApp() {
        // The setter drops the cached client, so the app calls this test's server.
        RetrofitClient.baseUrl = server.url("/").toString()
        // AndroidViewModelFactory keeps the first Application it saw; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Launched only after the client and factory are reset, so the first view models use them.
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    // The first screens of a test run load many classes under Robolectric, so waits are long; idling lets the
    // main looper resume the view models' calls.
    protected fun waitUntil(condition: () -> Boolean) = compose.waitUntil(60_000) {
        compose.waitForIdle()
        condition()
    }

    protected fun waitForText(text: String, substring: Boolean = false) = waitUntil {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    @After fun stop() {
        scenario?.close()
        // Each test starts its own server, so each one is shut down here.
        server.shutdown()
    }
}
