/*
 * Holds the single shwYn string read from JSON, null when absent.
 */
package com.obdafen.android.data.model

import com.google.gson.annotations.SerializedName

data class ThunderCodeShowModel (
    @SerializedName("shwYn")
    val shwYn: String?
)
