/*
 * Wraps the search results sent under items; a missing list becomes empty.
 */
package com.example.xfim.data.network

data class SearchResponse(
    val items: List<MovieDto> = emptyList()
)
