package com.example.xfim

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso.pressBack
import com.example.xfim.data.PlaybackPositionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest : AppTest() {

    private val positions get() = PlaybackPositionManager(context)

    private fun openMovie3(savedPosition: Long? = null) {
        savedPosition?.let { positions.savePosition(3, it, duration = 600_000) }
        launchApp()
        waitForText("Film 3")
        compose.onNodeWithText("Film 3").performClick()
    }

    @Test fun aTappedMovieIsLoadedByItsIdAndCountedOnce() {
        openMovie3()
        waitUntil { api.count("increment_view") > 0 }
        compose.waitForIdle()
        val calls = api.requests.filter { it.queryParameter("action") in setOf("get_movie", "increment_view") }
        assertEquals(listOf("get_movie" to "3", "increment_view" to "3"), calls.map { it.queryParameter("action") to it.queryParameter("id") })
    }

    @Test fun aPositionPastTenSecondsAsksToResumeAndRestartClearsIt() {
        openMovie3(savedPosition = 65_000)
        waitForText("Vrei să reiei de unde ai rămas? (01:05)")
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
        assertEquals(60_000L, positions.getPosition(3))
    }
}
