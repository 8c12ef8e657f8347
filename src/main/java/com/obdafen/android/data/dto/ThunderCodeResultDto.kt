package com.obdafen.android.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable because Gson leaves null for any key missing from the response.
 */
data class ThunderCodeResultDto(
    @SerializedName("cdId")
    val cdId: String?,         // 코드 아이디

    @SerializedName("cdTitle")
    val cdTitle: String?,      // 코드명

    @SerializedName("linkDsCd")
    val linkDsCd: String?,     // 연동구분 코드

    @SerializedName("cdExp")
    val cdExp: String?,        // 코드 설명

    @SerializedName("cdUrl")
    val cdUrl: String?,        // 코드 url
)
