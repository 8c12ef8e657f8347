/*
 * Maps a push-hit reply to its status and data_exists flags, both defaulting false.
 */
package com.obdafen.android.data.model

import com.google.gson.annotations.SerializedName

data class PushHitModel (
    @SerializedName("status")
    val status: Boolean = false,
    @SerializedName("data_exists")
    val dataExists: Boolean = false
)
