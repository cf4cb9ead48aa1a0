/*
 * Wraps the current and next EPG entries; either may be null.
 */
package com.example.xfim.data.network

data class EpgResponseDto(
    val now: EpgItemDto?,
    val next: EpgItemDto?
)
