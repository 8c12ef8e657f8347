package com.obdafen.android.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The agreement flags arrive as strings, not booleans, and each one is null when its key is
 * missing.
 */
data class PushInfoResultDto(
    @SerializedName("rcvAgree")
    val rcvAgree: String?,               // 수신동의
    @SerializedName("mktRcvAgree")
    val mktRcvAgree: String?,            // 마케팅 수신 동의
    @SerializedName("nightRcvAgree")
    val nightRcvAgree: String?,          // 야간수신 동의
    @SerializedName("isSameMobId")
    val isSameMobId: String?             // 동일한 모바일 아이디가 존재하는지 체크
)
