package com.example.xfim.data.network

/**
 * The movie's view count after the increment.
 */
data class IncrementViewResponse(
    val id: Int,
    val views: Int
)
