/*
 * Gson model of two nullable strings; @Expose marks both for expose-only serialization.
 */
package com.obdafen.android.data.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BadgePopupKeyDto(
    @SerializedName("supportYn")
    @Expose
    val supportYn : String?,

    @SerializedName("supportUrl")
    @Expose
    val supportUrl : String?,
)
