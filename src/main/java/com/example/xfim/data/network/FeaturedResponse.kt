/*
 * Wraps the movies the server sends under items; a missing list becomes empty.
 */
package com.example.xfim.data.network

data class FeaturedResponse(
    val items: List<MovieDto> = emptyList()
)
