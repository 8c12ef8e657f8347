/*
 * Gson model with two nullable strings, allDel and keyword, both marked @Expose.
 */
package com.obdafen.android.data.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SearchRemoveKeyDto (
    @SerializedName("allDel")
    @Expose
    val allDel : String?,

    @SerializedName("keyword")
    @Expose
    val keyword : String?,
)
