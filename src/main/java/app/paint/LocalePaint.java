/*
 * Paint that can refuse text-locale changes. The mode given to the two-argument constructor
 * decides whether setTextLocales reaches Paint, and the other constructors fix that mode at 0. The
 * PorterDuff constructor also turns on anti-aliasing and installs a transfer mode built from the
 * given PorterDuff.Mode.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

public final class LocalePaint extends Paint {
    public final int localeMode;

    public LocalePaint() {
        super();
        this.localeMode = 0;
    }

    public LocalePaint(int flags, int localeMode) {
        super(flags);
        this.localeMode = localeMode;
    }

    public LocalePaint(PorterDuff.Mode mode) {
        super(Paint.ANTI_ALIAS_FLAG);
        this.localeMode = 0;
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Has no body, so locales routed here are dropped and the paint keeps the ones it already had.
     */
    private final void ignoreLocales(LocaleList localeList) {
    }

    @Override // android.graphics.Paint
    public void setTextLocales(LocaleList localeList) {
        // Only 0 drops the list; any other mode, e.g. 1 or -1, applies it through Paint.
        switch (this.localeMode) {
            case 0:
                ignoreLocales(localeList);
                return;
            default:
                super.setTextLocales(localeList);
                return;
        }
    }
}
