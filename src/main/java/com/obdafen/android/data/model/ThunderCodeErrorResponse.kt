/*
 * Carries an error code and message as one kind of ThunderCodeResponse.
 */
package com.obdafen.android.data.model

data class ThunderCodeErrorResponse(
    val code: Int,
    val message: String,
) : ThunderCodeResponse
