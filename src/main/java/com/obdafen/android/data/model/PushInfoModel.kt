/*
 * Maps a push-info reply: status and data_exists flags, an optional PushInfoResultDto, and a
 * fourteenAndAbove string.
 */
package com.obdafen.android.data.model

import com.obdafen.android.data.dto.PushInfoResultDto
import com.google.gson.annotations.SerializedName

/**
 * Only fourteenAndAbove lacks a default, so Kotlin callers must always pass it.
 */
data class PushInfoModel(
    @SerializedName("status")
    val status: Boolean = false,
    @SerializedName("data_exists")
    val dataExists: Boolean = false,
    @SerializedName("result_set")
    val resultSet: PushInfoResultDto? = null,
    @SerializedName("fourteenAndAbove")
    val fourteenAndAbove: String?
)
