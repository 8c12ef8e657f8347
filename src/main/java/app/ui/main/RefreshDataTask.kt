/*
 * Waits 500 ms, then calls showNoticeDialog(null, false) on the owner.
 */
package app.ui.main

import kotlinx.coroutines.delay

final class RefreshDataTask(private val owner: MainScreenState) {

    suspend operator fun invoke() {
        delay(500)
        owner.showNoticeDialog(null, false)
    }
}
