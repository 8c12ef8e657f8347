/*
 * Waits two seconds, then makes a Glide call on the owner's activity only when loginState holds
 * exactly false.
 */
package app.ui.main

import kotlinx.coroutines.delay

final class ClearImageCacheTask(private val owner: MainScreenState) {

    suspend operator fun invoke() {
        delay(2000)
        val logoutAndContinueState = owner.loginState
        if (logoutAndContinueState.value == false) {
            com.bumptech.glide.d_2.w(owner.activity).t()
        }
    }
}
