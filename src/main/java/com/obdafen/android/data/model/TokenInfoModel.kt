/*
 * Gson-mapped push token lookup result: a status flag, whether data exists, and an optional result
 * set that defaults to null.
 */
package com.obdafen.android.data.model

import com.obdafen.android.data.dto.PushInfoResultDto
import com.google.gson.annotations.SerializedName

data class TokenInfoModel(
    @SerializedName("status") val status: Boolean = false,
    @SerializedName("data_exists") val dataExists: Boolean = false,
    @SerializedName("result_set") val resultSet: PushInfoResultDto? = null,
)
