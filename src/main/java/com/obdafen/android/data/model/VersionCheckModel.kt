/*
 * Gson-mapped version check result; all fields are nullable, so callers must treat a missing
 * status, update flag or result set as absent.
 */
package com.obdafen.android.data.model

import com.obdafen.android.data.dto.VersionCheckResultSetDto
import com.google.gson.annotations.SerializedName

data class VersionCheckModel(
    @SerializedName("status") val status: Boolean? = null,
    @SerializedName("chkUpdate") val chkUpdate: Boolean? = null,
    @SerializedName("result_set") val resultSet: VersionCheckResultSetDto? = null,
) : VersionCheckResponse
