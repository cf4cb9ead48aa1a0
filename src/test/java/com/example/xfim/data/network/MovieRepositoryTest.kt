/*
 * Exercises MovieRepository against a local MockWebServer, pointing RetrofitClient at it before
 * the repository is built. Each test queues canned JSON bodies or error codes in the order its
 * calls will be made. It then checks both the mapped results and the action and filter parameters
 * of each recorded request. Home and search errors must surface as HttpException, while the other
 * calls must yield empty or null and still make one request each. EPG tests move the default time
 * zone to fix the local clock, and stop() restores the zone and shuts the server.
 */
package com.example.xfim.data.network

import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MovieRepositoryTest {
    private val server = MockWebServer()
    /**
     * Captured before any test moves the zone, so stop() can put it back for later tests.
     */
    private val defaultZone = TimeZone.getDefault()
    /**
     * JUnit creates a test instance per test method, so each test points RetrofitClient.baseUrl at
     * its own server before the repository is constructed.
     */
    private val repository = run {
        RetrofitClient.baseUrl = server.url("/").toString()
        MovieRepository()
    }

    @After fun stop() {
        TimeZone.setDefault(defaultZone)
        server.shutdown()
    }

    /**
     * Each body becomes a 200 response, and the server answers requests in queue order, so bodies
     * must be listed in the order the calls are made.
     */
    private fun answer(vararg bodies: String) = bodies.forEach { server.enqueue(MockResponse().setBody(it)) }

    /**
     * Waits up to five seconds for the next recorded request and fails on the !! if none came; it
     * yields a map of parameter name to value.
     */
    private fun query() = server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.let { url -> url.queryParameterNames.associateWith { url.queryParameter(it) } }

    private val movie = """{"id":7,"title":"Film","poster_url":" http://x/p.png ","video_url":"http://x/v.mp4\n","release_year":2020,"overview":"Plot"}"""

    @Test fun homeAndSearchSendTheirPagingAndFiltersAndMapMovies() = runBlocking {
        // Three responses are queued, one for the home call and one for each of the two searches.
        answer("""{"items":[$movie]}""", """{"items":[$movie]}""", """{"items":[]}""")
        val home = repository.getHomeMovies(page = 2, limit = 5).single()
        assertEquals(mapOf("action" to "home_movie", "page" to "2", "limit" to "5"), query())
        assertEquals("http://x/p.png" to "http://x/v.mp4", home.posterUrl to home.videoUrl)
        assertEquals(2020 to "Plot", home.year to home.plot)

        repository.searchMovies(query = "fi", genre = "Dramă", year = 2020, page = 3, limit = 10)
        assertEquals(mapOf("action" to "search_movies", "q" to "fi", "genre" to "Dramă", "year" to "2020", "page" to "3", "limit" to "10"), query())
        // Null query and year must be left out of the URL, so only the remaining keys are
        // compared.
        repository.searchMovies(query = null, genre = "Dramă", year = null, page = 1, limit = 24)
        assertEquals(setOf("action", "genre", "page", "limit"), query().keys)
    }

    @Test fun homeAndSearchLetErrorsThrough() = runBlocking {
        // One 500 is queued per call; fail() throws AssertionError, which the catch does not take,
        // so a swallowed error fails the test.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(500))
        for (call in listOf<suspend () -> Unit>({ repository.getHomeMovies(1, 24) }, { repository.searchMovies(null, null, null, 1, 24) })) {
            try {
                call()
                fail("the error was swallowed")
            } catch (expected: retrofit2.HttpException) {
            }
        }
    }

    @Test fun theOtherCallsAnswerEmptyOnErrors() = runBlocking {
        // Six 500s are queued for six calls; requestCount of 6 shows that each call, incrementView
        // included, made exactly one request.
        repeat(6) { server.enqueue(MockResponse().setResponseCode(500)) }
        assertEquals(emptyList<Int>(), repository.getAvailableYears())
        assertTrue(repository.getFeaturedMovies().isEmpty())
        assertTrue(repository.getTvChannels().isEmpty())
        assertNull(repository.getMovie(7))
        assertNull(repository.getTvChannel(1))
        repository.incrementView(7)
        assertEquals(6, server.requestCount)
    }

    @Test fun yearsFeaturedMovieAndViews() = runBlocking {
        // Queued in call order: years, featured list, one movie wrapped in "item", and the view
        // counter reply.
        answer("""{"items":[2024,2021]}""", """{"items":[$movie]}""", """{"item":$movie}""", """{"id":7,"views":3}""")
        assertEquals(listOf(2024, 2021), repository.getAvailableYears())
        assertEquals("get_years", query()["action"])
        assertEquals(7, repository.getFeaturedMovies().single().id)
        assertEquals("get_featured", query()["action"])
        assertEquals("Film", repository.getMovie(7)?.title)
        assertEquals(mapOf("action" to "get_movie", "id" to "7"), query())
        repository.incrementView(7)
        assertEquals(mapOf("action" to "increment_view", "id" to "7"), query())
    }

    @Test fun channelsAreTrimmedAndFoundById() = runBlocking {
        // Channel 1 has a null slug and padded URLs; the expected "" slug and trimmed logo and
        // stream URLs come from poster_url and video_url.
        val channels = """{"items":[{"id":1,"title":"Știri","slug":null,"poster_url":" http://x/l.png ","video_url":" http://x/s.m3u8","overview":"Non-stop"},
            {"id":2,"title":"Film","slug":"film","poster_url":null,"video_url":null}]}"""
        // The body is queued twice because getTvChannel(2) makes its own request and picks the
        // channel with id 2 from the list.
        answer(channels, channels)
        val first = repository.getTvChannels().first()
        assertEquals("get_tv", query()["action"])
        assertEquals(listOf("", "http://x/l.png", "http://x/s.m3u8", "Non-stop"), listOf(first.slug, first.logoUrl, first.streamUrl, first.overview))
        assertEquals("film", repository.getTvChannel(2)?.slug)
    }

    @Test fun checkUpdateReturnsTheLatestVersion() = runBlocking {
        answer("""{"version_code":2,"version_name":"1.1","download_url":"http://x/app.apk"}""")
        // Calls RetrofitClient directly, bypassing the repository.
        assertEquals(UpdateDto(2, "1.1", "http://x/app.apk"), RetrofitClient.getInstance().checkUpdate())
        assertEquals("check_update", query()["action"])
    }

    @Test fun aBlankSlugMakesNoRequest() = runBlocking {
        // A slug of only a space gives a null pair, and requestCount 0 shows no request was sent.
        assertEquals(null to null, repository.getEpgForChannel(" "))
        assertEquals(0, server.requestCount)
    }

    /** Sets the default zone so that the local time is now hh:mm, whatever the machine's clock says. */
    private fun atLocalTime(hh: Int, mm: Int) {
        // Target milliseconds of the day minus current UTC milliseconds of the day. For example,
        // at 09:00 UTC a target of 12:15 gives +3h15m. The magnitude stays under 24 hours, so it
        // fits an Int.
        val offset = (hh * 60 + mm) * 60_000L - System.currentTimeMillis() % 86_400_000L
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "test"))
    }

    private fun epg(now: String) = answer("""{"now":$now,"next":{"title":"Next","start":"22:00","end":"23:00","desc":"D"}}""")

    @Test fun epgProgressIsTheElapsedPartOfTheSlot() = runBlocking {
        atLocalTime(12, 15)
        epg("""{"title":"Now","start":"12:00","end":"13:00"}""")
        val (now, next) = repository.getEpgForChannel("stiri")
        assertEquals("stiri", query()["slug"])
        // At 12:15 in a 12:00–13:00 slot, 15 of 60 minutes have elapsed, which gives 25; the next
        // show has progress 0.
        assertEquals("Now" to 25, now?.title to now?.progress)
        assertEquals("Next" to 0, next?.title to next?.progress)

        atLocalTime(23, 45)
        // This slot ends past midnight: at 23:45 in 23:30–00:30, 15 of 60 minutes have elapsed, so
        // progress must still be 25.
        epg("""{"title":"Late","start":"23:30","end":"00:30"}""")
        assertEquals(25, repository.getEpgForChannel("stiri").first?.progress)

        // Null start and end times must give progress 0.
        epg("""{"title":"Unknown","start":null,"end":null}""")
        assertEquals(0, repository.getEpgForChannel("stiri").first?.progress)
    }
}
