/*
 * Adapts a one-argument function into a lifecycle Observer: every change notification passes the
 * new value straight to the wrapped function. Equality and hash code depend only on the wrapped
 * function. Two wrappers around the same function therefore count as the same observer to anything
 * that matches observers by equals. The type field is carried along, but every branch in every
 * method does the same thing.
 */
package app.ui.main;

public final class FunctionObserver implements androidx.lifecycle.Observer {
    /**
     * Not part of equality: wrappers with types 0 and 4 around one function are equal.
     */
    public final /* synthetic */ int type;

    public final /* synthetic */ a4.Function1 function;

    public /* synthetic */ FunctionObserver(a4.Function1 function, int type) {
        this.type = type;
        this.function = function;
    }

    @Override
    public final /* synthetic */ void onChanged(Object value) {
        // Each case, including default, forwards the value unchanged; a null value is passed on as
        // is.
        switch (this.type) {
            case 0:
                function.invoke(value);
                return;
            case 1:
                function.invoke(value);
                return;
            case 2:
                function.invoke(value);
                return;
            case 3:
                function.invoke(value);
                return;
            default:
                function.invoke(value);
                return;
        }
    }

    public final a4.Function1 getFunction() {
        switch (this.type) {
            case 0:
                return function;
            case 1:
                return function;
            case 2:
                return function;
            case 3:
                return function;
            default:
                return function;
        }
    }

    @Override
    public final boolean equals(Object other) {
        // The Observer check is implied by the FunctionObserver check. A null other fails both and
        // yields false; otherwise the result depends on the function's own equals.
        switch (this.type) {
            case 0:
                return (other instanceof androidx.lifecycle.Observer) && (other instanceof FunctionObserver) && function.equals(((FunctionObserver) other).getFunction());
            case 1:
                return (other instanceof androidx.lifecycle.Observer) && (other instanceof FunctionObserver) && function.equals(((FunctionObserver) other).getFunction());
            case 2:
                return (other instanceof androidx.lifecycle.Observer) && (other instanceof FunctionObserver) && function.equals(((FunctionObserver) other).getFunction());
            case 3:
                return (other instanceof androidx.lifecycle.Observer) && (other instanceof FunctionObserver) && function.equals(((FunctionObserver) other).getFunction());
            default:
                return (other instanceof androidx.lifecycle.Observer) && (other instanceof FunctionObserver) && function.equals(((FunctionObserver) other).getFunction());
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same function that equals compares, which keeps the two consistent.
        switch (this.type) {
            case 0:
                return getFunction().hashCode();
            case 1:
                return getFunction().hashCode();
            case 2:
                return getFunction().hashCode();
            case 3:
                return getFunction().hashCode();
            default:
                return getFunction().hashCode();
        }
    }
}
