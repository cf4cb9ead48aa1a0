/*
 * Runs the app once and leaves the results to be inspected rather than asserted. It points
 * RetrofitClient at the api system property or a local default and launches MainActivity. It then
 * waits until a scrollable list or the retry button appears, prints every text and content
 * description in the semantics tree, and saves a PNG of the window. Native graphics mode makes the
 * decor view draw real pixels into the bitmap.
 */
package com.example.xfim

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.example.xfim.data.network.RetrofitClient
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host, Robolectric: `mvn test -Dtest=StartApp [-Dapi=http://host:port/]`. Waits for the
 * first screen's movies (or its error), prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        // Set before launch, because setting baseUrl drops the cached MoviesApi.
        RetrofitClient.baseUrl = System.getProperty("api") ?: "http://localhost:8080/"
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(30_000) {
                compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() ||
                    compose.onAllNodes(hasText("Reîncearcă")).fetchSemanticsNodes().isNotEmpty()
            }
            // Gives the posters time to arrive.
            Thread.sleep(2000)
            compose.waitForIdle()
            // The unmerged tree lists each text node separately instead of merging it into its
            // clickable parent.
            printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // Sized to the decor view. The use block closes the scenario once the file is
                // written.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory, and the target folder must
                // already exist.
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screenshot: target/screen.png")
        }
    }

    /**
     * Walks the tree depth first, printing texts plainly and content descriptions in brackets.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach { printTexts(it) }
    }
}
