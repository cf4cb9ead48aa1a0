/*
 * Wraps the single movie sent under item, which, unlike the lists, has no default.
 */
package com.example.xfim.data.network

data class MovieResponse(
    val item: MovieDto
)
