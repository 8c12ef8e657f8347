/*
 * Gson model of five nullable strings; a missing JSON key leaves its field null.
 */
package com.obdafen.android.data.dto

import com.google.gson.annotations.SerializedName

data class DrawerBannerInfoDto(
    @SerializedName("mngSno")
    val mngSno: String?,

    @SerializedName("bnnrNm")
    val bnnrNm: String?,

    @SerializedName("mobUrl")
    val mobUrl: String?,

    @SerializedName("bnnrToryId")
    val bnnrToryId: String?,

    @SerializedName("mobileImgPath")
    val mobileImgPath: String?
)
