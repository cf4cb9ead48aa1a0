/*
 * Wraps the years sent under items as plain integers, empty when missing.
 */
package com.example.xfim.data.network

data class YearsResponse(
    val items: List<Int> = emptyList()
)
