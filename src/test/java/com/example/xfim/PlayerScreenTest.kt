/*
 * Opens Film 3 from the genre screen and checks the player. The tests cover fetching the movie by
 * id and counting it once, the resume or restart prompt for a saved position, saving the position
 * on leaving, and a vertical drag near the left edge that sets window brightness.
 */
package com.example.xfim

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.media3.ui.PlayerView
import androidx.test.espresso.Espresso.pressBack
import com.example.xfim.data.PlaybackPositionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest : AppTest() {

    /**
     * A new manager on each read, backed by the same preferences file the app uses.
     */
    private val positions get() = PlaybackPositionManager(context)

    private fun openMovie3(savedPosition: Long? = null) {
        // A 600 000 ms duration keeps the saved position far below the 95% finished threshold, so
        // the position is stored.
        savedPosition?.let { positions.savePosition(3, it, duration = 600_000) }
        launchApp()
        waitForText("Film 3")
        compose.onNodeWithText("Film 3").performClick()
    }

    /**
     * onActivity runs the block before returning, so the captured activity is set when it is read.
     */
    private fun activity(): Activity { var activity: Activity? = null; scenario!!.onActivity { activity = it }; return activity!! }

    /**
     * Searches the view tree depth first and returns the first PlayerView, or null if there is
     * none.
     */
    private fun View.playerView(): PlayerView? = this as? PlayerView ?: (this as? ViewGroup)?.let { group ->
        (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).playerView() }
    }

    @Test fun aTappedMovieIsLoadedByItsIdAndCountedOnce() {
        openMovie3()
        waitUntil { api.count("increment_view") > 0 }
        compose.waitForIdle()
        val calls = api.requests.filter { it.queryParameter("action") in setOf("get_movie", "increment_view") }
        // Order matters: the movie is loaded before its view is counted, and each call happens
        // exactly once.
        assertEquals(listOf("get_movie" to "3", "increment_view" to "3"), calls.map { it.queryParameter("action") to it.queryParameter("id") })
    }

    @Test fun aPositionPastTenSecondsAsksToResumeAndRestartClearsIt() {
        openMovie3(savedPosition = 65_000)
        // 65 000 ms appears as 01:05 in the prompt.
        waitForText("Vrei să reiei de unde ai rămas? (01:05)")
        // Playback must not start while the prompt waits for a choice.
        assertFalse(activity().window.decorView.playerView()!!.player!!.playWhenReady)
        compose.onNodeWithText("Restart").performClick()
        waitUntil { positions.getPosition(3) == null }
        compose.onNodeWithText("Vrei să reiei", substring = true).assertDoesNotExist()
    }

    @Test fun resumeGoesBackFiveSecondsAndLeavingSavesThePosition() {
        openMovie3(savedPosition = 65_000)
        waitForText("Resume")
        compose.onNodeWithText("Resume").performClick()
        compose.waitForIdle()
        pressBack()
        waitForText("Film 3")
        // Resume goes back 5 s from 65 000, and leaving at once saves that 60 000.
        assertEquals(60_000L, positions.getPosition(3))
    }

    @Test fun aBrightnessDragStartsFromTheSystemBrightness() {
        openMovie3()
        waitUntil { api.count("increment_view") > 0 }
        // An upward drag of 50 pixels around the vertical centre, at 7% of the width.
        compose.onRoot().performTouchInput { swipe(Offset(width * 0.07f, centerY + 25f), Offset(width * 0.07f, centerY - 25f)) }
        compose.waitForIdle()
        // A window brightness of -1 means no override. After the drag it must be an explicit value
        // above 0.5.
        assertTrue(activity().window.attributes.screenBrightness > 0.5f)
    }
}
