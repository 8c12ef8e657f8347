/*
 * A two-argument function whose behaviour is fixed by the mode given at construction, with one
 * shared instance each for modes 0, 1 and 2. invoke returns the first argument, checks it and
 * returns null, or returns it cast to PendingArrays.
 */
package app.coroutine;

import runtime.Lambda;

import functions.Function2;

import coroutines.Element;

import checks.ValueChecks;

public final class ConstantFunction extends Lambda implements Function2 {
    public static final ConstantFunction IDENTITY;
    public static final ConstantFunction NULL_RESULT;
    public static final ConstantFunction CAST;
    public final int mode;

    static {
        IDENTITY = new ConstantFunction(2, 0);
        NULL_RESULT = new ConstantFunction(2, 1);
        CAST = new ConstantFunction(2, 2);
    }

    public ConstantFunction(int arity, int mode) {
        super(arity);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object acc, Object elem) {
        // This cast runs in every mode, so a second argument that is not an Element throws
        // ClassCastException even in mode 0.
        Element element = (Element) elem;
        switch (mode) {
            case 0:
                return acc;
            case 1:
                ValueChecks.check(acc);
                return null;
            // Any mode other than 0 or 1 lands here, and a first argument that is not a
            // PendingArrays throws ClassCastException.
            default:
                return (PendingArrays) acc;
        }
    }
}
