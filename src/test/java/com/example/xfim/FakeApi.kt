/*
 * Lets tests check both what the app shows and which requests it made. Dispatch records each URL,
 * then answers according to the action query parameter.
 */
package com.example.xfim

import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Answers the movie API from MockWebServer: movies "Film 1".."Film total" in pages for any genre,
 * each movie by id, and view counts; with failing set, every call answers 500.
 */
class FakeApi(private val total: Int) : Dispatcher() {
    val requests = CopyOnWriteArrayList<HttpUrl>()
    @Volatile var failing = false

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        // Recorded before the failing check, so failed calls are counted too.
        requests += url
        if (failing) return MockResponse().setResponseCode(500)
        val id = url.queryParameter("id")?.toInt()
        return when (url.queryParameter("action")) {
            "search_movies" -> {
                val page = url.queryParameter("page")!!.toInt()
                val limit = url.queryParameter("limit")!!.toInt()
                // With limit 24 and total 26, page 1 gives ids 1..24 and page 2 gives 25..26, a
                // short page. A page past the end gives an empty range.
                val ids = ((page - 1) * limit + 1)..minOf(page * limit, total)
                MockResponse().setBody("""{"items":[${ids.joinToString { movie(it) }}]}""")
            }
            "get_movie" -> MockResponse().setBody("""{"item":${movie(id!!)}}""")
            "increment_view" -> MockResponse().setBody("""{"id":$id,"views":1}""")
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * Counts every recorded request for the action, including those answered with 500.
     */
    fun count(action: String) = requests.count { it.queryParameter("action") == action }

    private fun movie(id: Int) = """{"id":$id,"title":"Film $id"}"""
}
