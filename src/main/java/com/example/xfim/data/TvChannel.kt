/*
 * Holds one TV channel, with optional logo, stream and referer URLs and optional current and next
 * programs.
 */
package com.example.xfim.data

data class TvChannel(
    val id: Int,
    val title: String,
    val slug: String,
    val logoUrl: String?,
    val streamUrl: String?,
    val genres: List<String>,
    val overview: String?,
    val referer: String? = null,
    val currentProgram: TvProgram? = null,
    val nextProgram: TvProgram? = null
)
