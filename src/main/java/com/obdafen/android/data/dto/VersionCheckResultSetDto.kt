/*
 * Holds a version-check result parsed by Gson: an optional download URL and new version, plus a
 * required mustUpdate flag.
 */
package com.obdafen.android.data.dto

import com.google.gson.annotations.SerializedName

data class VersionCheckResultSetDto (
    @SerializedName("downloadURL")
    val downloadURL: String?,
    @SerializedName("mustUpdate")
    val mustUpdate: Boolean,
    @SerializedName("newAppVersion")
    val newAppVersion: String?
)
