/*
 * One EPG entry; Moshi reads the JSON key desc into description.
 */
package com.example.xfim.data.network

import com.squareup.moshi.Json

data class EpgItemDto(
    val title: String,
    val start: String?,
    val end: String?,
    @Json(name = "desc") val description: String? = ""
)
