/*
 * Drives the genre screen through the real activity against FakeApi's 26 movies. It checks the
 * start genre and grid layout, paging until the short second page, switching genre from the bottom
 * bar, the error and retry path, the list setting and the finished mark.
 */
package com.example.xfim

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.example.xfim.data.PlaybackPositionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GenreMoviesScreenTest : AppTest() {

    private fun bounds(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot

    @Test fun startShowsTheFirstGenreInAGridAndPagesUntilAShortPage() {
        launchApp()
        waitForText("Film 1")
        compose.onNodeWithText("Filme Acțiune").assertExists()
        // Equal tops mean the first two films sit side by side, as in the grid.
        assertEquals(bounds("Film 1").top, bounds("Film 2").top)

        // Index 23 is the last movie of page one and lies within the prefetch distance, so page
        // two is requested.
        compose.onNode(hasScrollAction()).performScrollToIndex(23)
        waitUntil { api.count("search_movies") == 2 }
        compose.waitForIdle()
        // Page two holds ids 25 and 26, so index 25 reaches the last film. Since 2 < 24 marks all
        // movies loaded, no third page is requested.
        compose.onNode(hasScrollAction()).performScrollToIndex(25)
        compose.onNodeWithText("Film 26").assertExists()
        val pages = api.requests.filter { it.queryParameter("action") == "search_movies" }
        assertEquals(listOf("1", "2"), pages.map { it.queryParameter("page") })
        assertTrue(pages.all { it.queryParameter("genre") == "Acțiune" })
    }

    @Test fun theBottomBarOpensAnotherGenre() {
        launchApp()
        waitForText("Film 1")
        compose.onNodeWithText("Comedie").performClick()
        waitForText("Filme Comedie")
        waitUntil { api.requests.any { it.queryParameter("genre") == "Comedie" } }
    }

    @Test fun anErrorShowsItsMessageAndRetryLoadsAgain() {
        // Set before launch, so the first load, which the view model starts in init, fails.
        api.failing = true
        launchApp()
        waitForText("Filmele nu s-au putut încărca", substring = true)
        api.failing = false
        compose.onNodeWithText("Reîncearcă").performClick()
        waitForText("Film 1")
    }

    @Test fun theListSettingShowsOneColumn() {
        // commit writes synchronously, so the setting is stored before SettingsViewModel reads it
        // once at creation.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("movie_display_mode", "LIST").commit()
        launchApp()
        waitForText("Film 2")
        // In one column, the second title starts at or below the bottom of the first.
        assertTrue(bounds("Film 2").top >= bounds("Film 1").bottom)
    }

    @Test fun onlyAMovieWatchedToTheEndCarriesTheMark() {
        PlaybackPositionManager(context).apply {
            // 96 000 of 100 000 is past 95%, so movie 2 is marked finished. 50 000 only stores a
            // position for movie 3.
            savePosition(2, position = 96_000, duration = 100_000)
            savePosition(3, position = 50_000, duration = 100_000)
        }
        launchApp()
        waitForText("Film 3")
        // Exactly one node, movie 2's mark, carries this content description.
        compose.onAllNodesWithContentDescription("Văzut").assertCountEquals(1)
    }
}
