/*
 * Wraps the movies sent under items; a missing list becomes empty.
 */
package com.example.xfim.data.network

data class HomeResponse(
    val items: List<MovieDto> = emptyList()
)
