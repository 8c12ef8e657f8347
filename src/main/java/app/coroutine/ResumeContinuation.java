/*
 * Wraps a continuation as a dispatched task and offers two ways to resume it with a state first
 * converted by CompletionState.toResult: through BuildersKt.dispatch, or by calling the delegate
 * directly. It also exposes the delegate as the caller stack frame when the delegate is one.
 */
package app.coroutine;

import com.google.android.gms.internal.measurement.L1_2;

import jobs.CompletionState;
import jobs.DispatchedTask;

import coroutines.Continuation;
import coroutines.CoroutineContext;

import stackframes.CoroutineStackFrame;

public class ResumeContinuation extends DispatchedTask implements CoroutineStackFrame {
    public final Continuation delegate;

    public ResumeContinuation(CoroutineContext context, Continuation delegate) {
        super(context, true);
        this.delegate = delegate;
    }

    @Override
    public void resumeIntercepted(Object state) {
        // The delegate goes through L1_2.n before being dispatched, while resumeDelegate skips
        // both that call and the dispatch.
        Continuation continuation = L1_2.n(delegate);
        BuildersKt.dispatch(CompletionState.toResult(state), continuation);
    }

    @Override
    public void resumeDelegate(Object state) {
        delegate.resumeWith(CompletionState.toResult(state));
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation continuation = delegate;
        // A delegate that is not a stack frame ends the frame chain with null.
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final boolean isInterceptable() {
        return true;
    }
}
