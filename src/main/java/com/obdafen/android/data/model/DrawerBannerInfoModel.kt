/*
 * Wraps a drawer-banner response: status and data_exists flags, both defaulting false, plus an
 * optional list of DrawerBannerInfoDto entries under result_set.
 */
package com.obdafen.android.data.model

import com.obdafen.android.data.dto.DrawerBannerInfoDto
import com.google.gson.annotations.SerializedName

data class DrawerBannerInfoModel(
    @SerializedName("status")
    val status: Boolean = false,
    @SerializedName("data_exists")
    val dataExists: Boolean = false,
    @SerializedName("result_set")
    val resultSet: List<DrawerBannerInfoDto>? = null
)
