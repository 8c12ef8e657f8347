/*
 * Clears the input method manager's served view when the activity is destroyed and that view is
 * detached from its window. It creates one ImeStateAccessor through ImeStateFactory and shares it
 * across all instances. Under the manager's lock, it checks the served view and calls release. It
 * reads isActive only when release reports true.
 */
package app.ime

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * ON_DESTROY 시 InputMethodManager가 참조 중인 View가 윈도우에서 분리되어 있으면 해제
 */
class ImeLeakObserver(private val activity: ComponentActivity) : LifecycleEventObserver {
    companion object {
        /**
         * Built on first use; NONE mode adds no locking around that creation.
         */
        private val fixer = lazy<ImeStateAccessor>(LazyThreadSafetyMode.NONE) { ImeStateFactory() }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_DESTROY) return

        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val accessor = fixer.value

        // A null lock means nothing is done.
        accessor.getLock(imm)?.let { lock ->
            val released = synchronized(lock) {
                // Synchronized is inline, so this return leaves onStateChanged itself and skips
                // the isActive read.
                val v = accessor.getServedView(imm) ?: return
                if (v.isAttachedToWindow) return
                accessor.release(imm)
            }
            // The value read here is discarded; only the call is made.
            if (released) imm.isActive
        }
    }
}
