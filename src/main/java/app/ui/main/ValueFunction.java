/*
 * One-argument function whose action depends on kind: 0 and 1 react to a Boolean value, and any
 * other kind turns the value into text.
 */
package app.ui.main;

public final class ValueFunction implements a4.Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object param;

    public /* synthetic */ ValueFunction(int kind, Object param) {
        this.kind = kind;
        this.param = param;
    }

    @Override
    public final Object invoke(Object value) {
        N3.Unit unit = N3.Unit.a;
        switch (this.kind) {
            case 0:
                // A true value launches RestartAppTask for the screen state; false does nothing,
                // and a null value throws on unboxing.
                if ((Boolean) value) {
                    MainScreenState mainScreenState = (MainScreenState) param;
                    p4.d_2 defaultScheduler = j4.B_2.a;
                    j4.u_2.i(j4.u_2.a(n4.n_2.a), null, new RestartAppTask(mainScreenState, null), 3);
                }
                return unit;
            case 1:
                if ((Boolean) value) {
                    ((MainScreenState) param).showNoticeDialog(null, false);
                }
                return unit;
            default:
                // Identity check: when the value is the collection itself, a placeholder is
                // returned instead of recursing into its own string form.
                return value == (O3.d_2) param ? "(this Collection)" : String.valueOf(value);
        }
    }
}
