/*
 * Describes one broadcast; start and end times stay as unparsed strings.
 */
package com.example.xfim.data

data class TvProgram(
    val title: String,
    val description: String?,
    val startTime: String?,
    val endTime: String?,
    val progress: Int
)
