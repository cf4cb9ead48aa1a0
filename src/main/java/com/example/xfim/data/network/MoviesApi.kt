/*
 * Declares a Retrofit service whose calls, except the EPG one, all hit api.php, with the server
 * operation picked by the defaulted action query parameter. Each suspend call returns the parsed
 * response body.
 */
package com.example.xfim.data.network

import retrofit2.http.GET
import retrofit2.http.Query

interface MoviesApi {
    @GET("api.php")
    suspend fun homeMovie(
        @Query("action") action: String = "home_movie",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 24
    ): HomeResponse

    /**
     * Retrofit leaves out query parameters whose value is null, so inc is sent only when a caller
     * passes it.
     */
    @GET("api.php")
    suspend fun getMovie(
        @Query("action") action: String = "get_movie",
        @Query("id") id: Int,
        @Query("inc") inc: Int? = null
    ): MovieResponse

    /**
     * Every filter is optional; with all three null the request carries only action, page and
     * limit.
     */
    @GET("api.php")
    suspend fun searchMovies(
        @Query("action") action: String = "search_movies",
        @Query("q") query: String? = null,
        @Query("genre") genre: String? = null,
        @Query("year") year: Int? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 24
    ): SearchResponse

    @GET("api.php")
    suspend fun getYears(
        @Query("action") action: String = "get_years"
    ): YearsResponse

    @GET("api.php")
    suspend fun checkUpdate(
        @Query("action") action: String = "check_update"
    ): UpdateDto

    @GET("api.php")
    suspend fun incrementView(
        @Query("action") action: String = "increment_view",
        @Query("id") id: Int
    ): IncrementViewResponse

    @GET("api.php")
    suspend fun getTv(
        @Query("action") action: String = "get_tv"
    ): TvResponse

    @GET("api.php")
    suspend fun getFeatured(
        @Query("action") action: String = "get_featured"
    ): FeaturedResponse

    /**
     * This call targets epg.php and sends only the channel slug, with no action parameter.
     */
    @GET("epg.php")
    suspend fun getEpg(
        @Query("slug") slug: String
    ): EpgResponseDto
}
