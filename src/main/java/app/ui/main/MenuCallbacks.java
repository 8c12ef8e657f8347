/*
 * One callback type serving several unrelated roles, each giving its own meaning to the shared
 * handler object and closing flag. With a MainScreenState it handles dialog dismissal and
 * subscription and saves WebView screenshots. With a g.I instance it forwards menu open and close
 * events, and with a main-looper Handler it runs or queues commands. With a MainActivity it starts
 * the agreement retry coroutine. It also builds P1 objects for long, boolean and string defaults
 * and detects text direction. Each method casts handler to the type it needs, so the constructor
 * chosen must match the methods called later.
 */
package app.ui.main;

import G1.DialogButtonListener;

import L.g_2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.icu.util.Calendar;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;

import com.obdafen.android.R;
import com.obdafen.android.ui.main.MainActivity;
import com.google.android.gms.internal.measurement.P1;

import java.io.OutputStream;

public final class MenuCallbacks implements DialogButtonListener, G1.ScreenshotCallback, l.x_2 {
    /**
     * Its type depends on the constructor. A method called on an instance holding a different type
     * fails with ClassCastException.
     */
    public final Object handler;
    /**
     * onDismissed, isRtlText and launchReceiveAgreement read it as a plain choice flag. b and
     * runOrPost use it as a reentrancy guard, setting it around their work and clearing it
     * afterwards.
     */
    public boolean closing;

    @Override
    public void onDismissed() {
        // The stored value is the current time shifted by one calendar month, in epoch
        // milliseconds. When closing is true, nothing is stored and the same logging path as
        // onSubscribed runs instead.
        if (! closing) {
            // 1か月後までダイアログを表示しない
            MainScreenState mainScreenState = (MainScreenState) handler;
            Calendar calendar = Calendar.getInstance();
            AppUtils.addOneMonth(calendar);
            long timeInMillis = calendar.getTimeInMillis();
            // apply commits in memory at once and writes to disk in the background, so later reads
            // in this process already see the new time.
            SharedPreferences.Editor editor = F1.WebViewHelper.getPreferenceStore(mainScreenState.activity).preferences.edit();
            editor.putLong("noSeeUntilOneMonthDialog", timeInMillis);
            editor.apply();
        } else {
            t4.Logs.a.w("SubscribedThanks");
            Z.Logger2.s();
        }
    }

    @Override
    public void onSubscribed() {
        // Unlike a dismissal, this stores no timestamp and instead sets the screen state's
        // isDialogSuppressed flag.
        t4.Logs.a.w("SubscribedThanks");
        Z.Logger2.s();
        ((MainScreenState) handler).isDialogSuppressed = true;
    }

    @Override
    public void saveScreenshot(WebView webView) {
        if (webView != null) {
            // The bitmap matches the view's current size. The view must be laid out with non-zero
            // width and height, because createBitmap rejects zero sizes.
            Bitmap createBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            b4.f_2.e("createBitmap(...)", createBitmap);
            // ウェブページをビットマップに描画
            webView.draw(new Canvas(createBitmap));
            // ビットマップを保存
            MainScreenState mainScreenState = (MainScreenState) handler;
            Context context = mainScreenState.activity;
            try {
                // These MediaStore columns name the file, declare it as PNG and place it under the
                // Pictures directory. Each call inserts a new row.
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", "play_screenshot.png");
                contentValues.put("mime_type", "image/png");
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri insert = contentResolver.insert(uri, contentValues);
                OutputStream outputStream = null;
                // If the insert or the stream opening returns null, nothing is written and no
                // toast appears; any exception is only printed.
                if (insert != null) {
                    outputStream = context.getContentResolver().openOutputStream(insert);
                    if (outputStream != null) {
                        // The quality value of 100 has no effect for lossless PNG.
                        createBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        Toast.makeText(context, context.getString(R.string.save_done_screenshot), Toast.LENGTH_SHORT).show();
                    }
                }
                if (outputStream != null) {
                    outputStream.flush();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void b(l.m_2 menu, boolean allMenusAreClosing) {
        // A call that arrives while closing is already true, such as a nested one during the steps
        // below, returns immediately.
        if (this.closing) {
            return;
        }
        this.closing = true;
        g.I actionBar = (g.I) this.handler;
        ActionMenuView menuView = actionBar.a.a.n;
        if (menuView != null) {
            // The popup's dialog is dismissed only when the popup exists and its b check passes.
            // Afterwards the panel close is reported with feature id 108, the same id f uses on
            // open.
            m.k_2 presenter = menuView.G;
            if (presenter != null) {
                presenter.f();
                l.w_2 popup = presenter.G;
                if (popup != null && popup.b()) {
                    popup.i.dismiss();
                }
            }
        }
        actionBar.b.onPanelClosed(108, menu);
        this.closing = false;
    }

    public boolean isClosing() {
        return this.closing;
    }

    /**
     * Forwards the open event with feature id 108, matching b, and returns true in every case.
     */
    @Override
    public boolean f(l.m_2 menu) {
        ((g.I) this.handler).b.onMenuOpened(108, menu);
        return true;
    }

    public boolean isRtlText(CharSequence text, int length) {
        // length must lie between 0 and text.length(), and only the first length characters are
        // examined.
        if (text == null || length < 0 || text.length() - length < 0) {
            throw new IllegalArgumentException();
        }
        // With no handler, the answer falls back to the closing flag.
        if ((L.f_2) handler == null) {
            return isClosing();
        }
        // 最初に現れた強い方向性の文字で判定する（2: 未決定, 1: LTR, 0: RTL）
        int result = 2;
        // Example: "abc" meets an L character at index 0, sets 1 and returns false. A Hebrew
        // letter first sets 0 and returns true. "123" has only weak digits, stays at 2 and falls
        // back to closing. LTR embedding and override marks count as LTR, and RTL ones as RTL.
        for (int index = 0; index < length && result == 2; index++) {
            byte directionality = Character.getDirectionality(text.charAt(index));
            MenuCallbacks menuCallbacks = g_2.a;
            if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    result = 0;
                    continue;
                }
                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        result = 0;
                        continue;
                    default:
                        result = 2;
                        continue;
                }
            }
            result = 1;
        }
        if (result != 0) {
            if (result != 1) {
                return isClosing();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onReset() {
        // 処理なし
    }

    /**
     * Without forcePost, and while no direct run is in progress, cmd runs on the calling thread.
     * closing stays true while it runs, so a nested call from inside cmd is queued as message 1 on
     * the handler instead of running recursively. Because the method is synchronized, calls from
     * other threads wait until the direct run returns.
     */
    public synchronized void runOrPost(S0.y_2 cmd, boolean forcePost) {
        if (! this.closing) {
            if (forcePost) {
                ((Handler) this.handler).obtainMessage(1, cmd).sendToTarget();
            } else {
                this.closing = true;
                cmd.d();
                this.closing = false;
            }
        } else {
            ((Handler) this.handler).obtainMessage(1, cmd).sendToTarget();
        }
    }

    public MenuCallbacks() {
        // Binds the handler to the main looper, so queued commands run on the main thread.
        this.handler = new Handler(Looper.getMainLooper(), new S0.B_2(0));
    }

    /**
     * The three factories differ only in the boxed default and the trailing int they pass to P1: 0
     * for long, 1 for boolean, 3 for string.
     */
    public P1 newLongPref(String key, long defaultValue) {
        Long valueOf = Long.valueOf(defaultValue);
        Object staticState = P1.g;
        return new P1(this, key, valueOf, 0);
    }

    public P1 newBoolPref(String key, boolean defaultValue) {
        Boolean valueOf = Boolean.valueOf(defaultValue);
        Object staticState = P1.g;
        return new P1(this, key, valueOf, 1);
    }

    public P1 newStringPref(String key, String defaultValue) {
        Object staticState = P1.g;
        return new P1(this, key, defaultValue, 3);
    }

    public MenuCallbacks(L.f_2 moduleRepo, boolean closing) {
        // Resolves to the Object constructor, so moduleRepo becomes the handler that isRtlText
        // checks for null.
        this(moduleRepo);
        this.closing = closing;
    }

    public MenuCallbacks(Object handler) {
        this.handler = handler;
    }

    public MenuCallbacks(Object handler, boolean closing) {
        this.handler = handler;
        this.closing = closing;
    }

    public MenuCallbacks(MainScreenState mainScreenState, boolean closing) {
        this.handler = mainScreenState;
        this.closing = closing;
    }

    /**
     * The third argument is not stored.
     */
    public MenuCallbacks(Uri uri, boolean closing, boolean ignored) {
        this.handler = uri;
        this.closing = closing;
    }

    /**
     * ライセンス同意の再試行をメインスレッドで起動する。
     */
    @Override
    public void launchReceiveAgreement() {
        p4.d_2 defaultScheduler = j4.B_2.a;
        // handler must be the MainActivity, and the closing flag set at construction becomes the
        // coroutine's retry argument.
        j4.u_2.i(j4.u_2.a(n4.n_2.a), null, new ReceiveAgreementRetry((MainActivity) this.handler, closing, null), 3);
    }
}
