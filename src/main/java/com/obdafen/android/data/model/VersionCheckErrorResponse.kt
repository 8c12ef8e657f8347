/*
 * Error variant of VersionCheckResponse, carrying a numeric code and a message.
 */
package com.obdafen.android.data.model

data class VersionCheckErrorResponse(
    val code: Int,
    val message: String
) : VersionCheckResponse
