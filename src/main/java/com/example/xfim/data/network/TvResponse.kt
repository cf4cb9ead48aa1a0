/*
 * Wraps the TV channels sent under items; a missing list becomes empty.
 */
package com.example.xfim.data.network

data class TvResponse(
    val items: List<TvChannelDto> = emptyList()
)
