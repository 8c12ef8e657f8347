/*
 * Carries one user record between JSON and Kotlin through Gson; each field is a nullable var, so a
 * missing key stays null.
 */
package com.obdafen.android.data.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserDataDto(
    @Expose
    @SerializedName("userId")
    var userId: String?,
    @Expose
    @SerializedName("userNm")
    var userNm: String?,
    @Expose
    @SerializedName("srm")
    var srm: String?,
    @Expose
    @SerializedName("fourteenAndAbove")
    var fourteenAndAbove: String?,
    @Expose
    @SerializedName("supportYn")
    var supportYn: String?,
    @Expose
    @SerializedName("supportUrl")
    var supportUrl: String?,
    @Expose
    @SerializedName("supportImgUrl")
    var supportImgUrl: String?
)
