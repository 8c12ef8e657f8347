/*
 * Gson model with one reassignable list of strings under JSON key keyList.
 */
package com.obdafen.android.data.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class SearchKeyDto (
    @SerializedName("keyList")
    @Expose
    var keyList: ArrayList<String>
)
