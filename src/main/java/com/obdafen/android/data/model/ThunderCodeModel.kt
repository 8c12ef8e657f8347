/*
 * Maps a thunder-code reply with its flags and optional ThunderCodeResultDto as a
 * ThunderCodeResponse, like ThunderCodeErrorResponse.
 */
package com.obdafen.android.data.model

import com.obdafen.android.data.dto.ThunderCodeResultDto
import com.google.gson.annotations.SerializedName

/**
 * status and dataExists are nullable Booleans, so callers must treat null as well as false.
 */
data class ThunderCodeModel(
    @SerializedName("status")
    val status: Boolean? = false,
    @SerializedName("data_exists")
    val dataExists: Boolean? = false,
    @SerializedName("result_set")
    val resultSet: ThunderCodeResultDto? = null
): ThunderCodeResponse
