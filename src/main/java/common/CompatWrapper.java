/*
 * One adapter type whose kind number picks its role and whose delegate holds the object for that
 * role. Methods cast delegate to what their kind stored, so calling a method meant for another
 * kind can throw ClassCastException. Kind 4 wraps a copied Bundle of notification data, and a key
 * under "gcm.n." is also found under "gcm.notification.". c(), p, f and g work on a
 * ContentInfo.Builder delegate, and c() builds it into a kind-14 wrapper that reads a ContentInfo.
 * Other kinds back view callbacks, insets listeners, dialog buttons, a stream-to-file copier and
 * the set read through getSnapshot.
 */
package common;

import D2.k_2;
import D2.l_2;

import E.d_2;

import N.Q_2;
import N.f_2;
import N.s_2;
import N.v0_2;

import O.g_2;
import O.o_2;

import Q0.h;

import S0.p_2;

import W0.n_2;
import W0.q_2;
import W0.r_2;
import W0.w_2;
import W0.z_2;

import a2.i_2;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obdafen.android.ui.settings.SettingActivity;
import com.obdafen.android.ui.splash.SplashViewModel;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dialog.DialogButtonListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.MissingFormatArgumentException;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import m.c1;

import app.ui.main.PlayAppFragment;
import app.ui.main.PlayAppRouter;

import org.json.JSONArray;
import org.json.JSONException;

public class CompatWrapper implements s_2, DialogButtonListener, o_2, E2.a_2, N.c_2, N.e_2, n1.a_2, r_2, Q0.b_2 {
    public static volatile CompatWrapper instance;
    /**
     * Fixed at construction and read by the switch statements below; several constructors set it
     * themselves (4, 13, 14, 15, 18, 23) rather than taking it as an argument.
     */
    public final int kind;
    /**
     * Role-specific object: each method casts it to what its kind stored here, and kind 11 leaves
     * it null.
     */
    public Object delegate;

    public CompatWrapper(int kind) {
        this.kind = kind;
        // Any kind without a case gets an empty HashSet, which is the shape getSnapshot expects.
        switch (kind) {
            case 11:
                return;
            case 16:
                if (Build.VERSION.SDK_INT >= 26) {
                    this.delegate = new g_2(this);
                    return;
                } else {
                    this.delegate = new O.f_2(this);
                    return;
                }
            case 26:
                this.delegate = new z_2(7);
                return;
            case 27:
                this.delegate = new n_2(500L);
                return;
            case 29:
                // Kind 29 nests a kind-27 wrapper, which o() later casts the delegate back to when
                // it builds an X0.a_2.
                this.delegate = new CompatWrapper(27);
                return;
            default:
                this.delegate = new HashSet();
                return;
        }
    }

    public CompatWrapper(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public CompatWrapper(Context context) {
        this.kind = 23;
        this.delegate = new F1.e_2(context, 3, false);
    }

    public CompatWrapper(Bundle bundle) {
        this.kind = 4;
        this.delegate = new Bundle(bundle);
    }

    public CompatWrapper(ContentInfo contentInfo) {
        this.kind = 14;
        // getClass() throws NullPointerException on null, so a null ContentInfo fails here at
        // construction rather than at first use.
        contentInfo.getClass();
        this.delegate = contentInfo;
    }

    public CompatWrapper(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.kind = 18;
        if (Build.VERSION.SDK_INT >= 25) {
            this.delegate = new P.f_2(uri, clipDescription, uri2);
        } else {
            this.delegate = new A3.i_2(uri, clipDescription, uri2, 8);
        }
    }

    public CompatWrapper(ClipData clipData, int source) {
        this.kind = 13;
        this.delegate = D2.a_2.f(clipData, source);
    }

    public static CompatWrapper obtainCollectionItem(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected) {
        // Wraps the platform CollectionItemInfo as kind 15 and always passes false for the heading
        // flag.
        return new CompatWrapper(15, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    private void noOpFirst() {
    }

    private void noOpSecond() {
    }

    private void noOpThird() {
    }

    private void noOpFourth() {
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public Bundle filterExtras() {
        Bundle extras = (Bundle) this.delegate;
        Bundle bundle = new Bundle(extras);
        // Iterates the original's keys while removing from the copy, so the set being iterated
        // never changes. Only keys starting "google.c.a." and the key "from" survive:
        // {google.c.a.e, from, title} leaves {google.c.a.e, from}.
        for (String key : extras.keySet()) {
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                bundle.remove(key);
            }
        }
        return bundle;
    }

    public O.e_2 findOptionalItem(int i) {
        return null;
    }

    public O.e_2 findOptionalItemAt(int i) {
        return null;
    }

    /**
     * Lookup order is the literal value, then a string resource named under key+"_loc_key" in
     * package packageName, filled from key+"_loc_args". Null means "use the default".
     */
    public String getLocalizedString(Resources resources, String packageName, String key) {
        // Example for key "gcm.n.title": a non-empty "gcm.n.title" wins; otherwise
        // "gcm.n.title_loc_key" must name a string resource, and "gcm.n.title_loc_args", such as
        // ["3"], supplies its format arguments.
        String paramValue = getParamValue(key);
        if (!TextUtils.isEmpty(paramValue)) {
            return paramValue;
        }
        String paramValue2 = getParamValue(key.concat("_loc_key"));
        if (TextUtils.isEmpty(paramValue2)) {
            return null;
        }
        int identifier = resources.getIdentifier(paramValue2, "string", packageName);
        // getIdentifier returns 0 when no resource has that name, so a warning is logged and the
        // caller falls back to its default.
        if (identifier == 0) {
            Log.w("NotificationParams", stripNotificationPrefix(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        JSONArray jsonArrayParam = getJsonArrayParam(key.concat("_loc_args"));
        String[] strArr = jsonArrayParam == null ? null : new String[jsonArrayParam.length()];
        if (strArr != null) {
            for (int i = 0; i < strArr.length; i++) {
                strArr[i] = jsonArrayParam.optString(i);
            }
        }
        if (strArr == null) {
            return resources.getString(identifier);
        }
        // A format string that needs more arguments than the JSON array supplied throws
        // MissingFormatArgumentException, which becomes a null result.
        try {
            return resources.getString(identifier, strArr);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for " + stripNotificationPrefix(key) + ": " + Arrays.toString(strArr) + " Default value will be used.", e);
            return null;
        }
    }

    public String getParamValue(String key) {
        Bundle bundle = (Bundle) this.delegate;
        // The fallback runs only when a "gcm.n." key is missing. "gcm.n.body" is then tried as
        // "gcm.notification.body", which is used only if it exists; otherwise Bundle.getString
        // returns null for the absent original.
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            String alternateKey;
            if (!key.startsWith("gcm.n.")) {
                alternateKey = key;
            } else {
                alternateKey = key.replace("gcm.n.", "gcm.notification.");
            }
            if (bundle.containsKey(alternateKey)) {
                key = alternateKey;
            }
        }
        return bundle.getString(key);
    }

    public boolean getBooleanParam(String key) {
        String paramValue = getParamValue(key);
        // parseBoolean ignores case, so "1", "true" and "TRUE" all count as true, while null,
        // empty or any other text is false.
        return "1".equals(paramValue) || Boolean.parseBoolean(paramValue);
    }

    public Integer getIntParam(String key) {
        String paramValue = getParamValue(key);
        // A missing or empty value gives null without logging; only text that fails to parse is
        // logged, with the prefix stripped from the key.
        if (TextUtils.isEmpty(paramValue)) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(paramValue));
        } catch (NumberFormatException unused) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix(key) + "(" + paramValue + ") into an int");
            return null;
        }
    }

    public JSONArray getJsonArrayParam(String key) {
        String paramValue = getParamValue(key);
        if (TextUtils.isEmpty(paramValue)) {
            return null;
        }
        try {
            return new JSONArray(paramValue);
        } catch (JSONException e) {
            Log.w("NotificationParams", "Malformed JSON for key " + stripNotificationPrefix(key) + ": " + paramValue + ", falling back to default");
            return null;
        }
    }

    @Override
    public boolean b(View view) {
        // Returns whether the view was handled: kind 7 works on a SwipeDismissBehavior and any
        // other kind on a DrawerLayout.
        switch (this.kind) {
            case 7:
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.delegate;
                if (swipeDismissBehavior.v(view)) {
                    WeakHashMap weakHashMap = Q_2.a;
                    boolean rtl = view.getLayoutDirection() == 1;
                    int i = swipeDismissBehavior.d;
                    // Picks the offset sign from the behavior's d value and the layout direction,
                    // where 1 means right-to-left. With d 0 and a left-to-right view 300 pixels
                    // wide, i is +300; the same view laid out right-to-left gives -300.
                    if ((i == 0 && rtl) || (i == 1 && !rtl)) {
                        i = -view.getWidth();
                    } else {
                        i = view.getWidth();
                    }
                    Q_2.k(view, i);
                    view.setAlpha(0.0f);
                    return true;
                }
                return false;
            default:
                DrawerLayout drawerLayout = (DrawerLayout) this.delegate;
                // Declines unless DrawerLayout.m accepts the view and h does not report 2 for it;
                // only then is b called and true returned.
                if (!DrawerLayout.m(view) || drawerLayout.h(view) == 2) {
                    return false;
                }
                drawerLayout.b(view);
                return true;
        }
    }

    @Override
    public f_2 c() {
        // Builds the platform ContentInfo from the builder delegate and returns it wrapped as a
        // new kind-14 CompatWrapper inside f_2.
        ContentInfo build = ((ContentInfo.Builder) this.delegate).build();
        return new f_2(new CompatWrapper(build));
    }

    @Override
    public String toString() {
        if (this.kind != 14) {
            return super.toString();
        }
        return "ContentInfoCompat{" + ((ContentInfo) this.delegate) + "}";
    }

    public static boolean hasNotificationFlag(Bundle bundle) {
        // The flag counts as set only when the value is exactly "1" under either "gcm.n.e" or its
        // "gcm.notification.e" alias.
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    public static String stripNotificationPrefix(String key) {
        // Removes the 6-character "gcm.n." prefix for log text: "gcm.n.title" becomes "title", and
        // other keys are unchanged.
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    @Override
    public void p(int flags) {
        // p, f and g pass the builder delegate and their argument to D2.a_2 helpers; d, e, a and j
        // read directly from the ContentInfo delegate.
        D2.a_2.j((ContentInfo.Builder) this.delegate, flags);
    }

    @Override
    public int d() {
        return ((ContentInfo) this.delegate).getFlags();
    }

    @Override
    public ContentInfo e() {
        return (ContentInfo) this.delegate;
    }

    @Override
    public void f(Bundle bundle) {
        D2.a_2.l((ContentInfo.Builder) this.delegate, bundle);
    }

    @Override
    public void g(Uri uri) {
        D2.a_2.k((ContentInfo.Builder) this.delegate, uri);
    }

    @Override
    public ClipData a() {
        return ((ContentInfo) this.delegate).getClip();
    }

    @Override
    public int j() {
        return ((ContentInfo) this.delegate).getSource();
    }

    @Override
    public void onNegativeClick() {
    }

    public Set getSnapshot() {
        Set unmodifiableSet;
        HashSet hashSet = (HashSet) this.delegate;
        // The lock is held only while the view is made. The result is an unmodifiable view over
        // the live set, not a copy, so it shows later additions.
        synchronized (hashSet) {
            unmodifiableSet = Collections.unmodifiableSet(hashSet);
        }
        return unmodifiableSet;
    }

    @Override
    public void onPositiveClick() {
        // The kind picks the effect: 2 logs out the PlayAppFragment if the router finds one, 5
        // makes the checkbox clickable, 6 finishes SettingActivity, and any other kind passes TRUE
        // to the SplashViewModel's finishApp.
        switch (this.kind) {
            case 2:
                PlayAppFragment playAppFragment = ((PlayAppRouter) this.delegate).findPlayAppFragment();
                if (playAppFragment != null) {
                    playAppFragment.logout();
                    return;
                }
                return;
            case 5:
                ((AppCompatCheckBox) this.delegate).setClickable(true);
                return;
            case 6:
                ((SettingActivity) this.delegate).finish();
                return;
            default:
                ((SplashViewModel) this.delegate).finishApp.k(Boolean.TRUE);
                return;
        }
    }

    @Override
    public v0_2 k(View view, v0_2 insets) {
        switch (this.kind) {
            case 1:
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.delegate;
                // Does nothing when equal insets arrive again. Otherwise it stores them in A_3 and
                // records in B whether the d() inset is positive.
                if (!Objects.equals(coordinatorLayout.A_3, insets)) {
                    coordinatorLayout.A_3 = insets;
                    boolean drawStatusBar = insets.d() > 0;
                    coordinatorLayout.B = drawStatusBar;
                    // Drawing is switched off only when both the inset is zero and the layout has
                    // no background.
                    coordinatorLayout.setWillNotDraw(!drawStatusBar && coordinatorLayout.getBackground() == null);
                    if (!insets.a.m()) {
                        int childCount = coordinatorLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childAt = coordinatorLayout.getChildAt(i);
                            WeakHashMap weakHashMap = Q_2.a;
                            if (childAt.getFitsSystemWindows() && ((A.e_2) childAt.getLayoutParams()).a != null && insets.a.m()) {
                                break;
                            }
                        }
                    }
                    coordinatorLayout.requestLayout();
                }
                return insets;
            default:
                l_2 sheetDialog = (l_2) this.delegate;
                // Removes the callback made for the previous insets before registering a new one,
                // so repeated inset dispatches leave a single k_2 in the behavior's W list instead
                // of piling them up.
                k_2 previousCallback = sheetDialog.z;
                if (previousCallback != null) {
                    sheetDialog.s.W.remove(previousCallback);
                }
                k_2 insetsCallback = new k_2(sheetDialog.v, insets);
                sheetDialog.z = insetsCallback;
                insetsCallback.e(sheetDialog.getWindow());
                BottomSheetBehavior bottomSheetBehavior = sheetDialog.s;
                k_2 currentCallback = sheetDialog.z;
                ArrayList arrayList = bottomSheetBehavior.W;
                if (!arrayList.contains(currentCallback)) {
                    arrayList.add(currentCallback);
                }
                return insets;
        }
    }

    @Override
    public Object l() {
        // Kind 20 builds an S0.i_2 from the b and c fields of a d_2 holder. Every other kind
        // expects a c1 holder and passes its fields a to g, in that order, to p_2.
        switch (this.kind) {
            case 20:
                d_2 factoryArgs = (d_2) this.delegate;
                return new S0.i_2((i_2) factoryArgs.b, (A3.i_2) factoryArgs.c);
            default:
                c1 holder = (c1) this.delegate;
                return new p_2((V0.e_2) holder.a, (V0.e_2) holder.b, (V0.e_2) holder.c, (V0.e_2) holder.d, (S0.l_2) holder.e, (S0.l_2) holder.f, (A3.i_2) holder.g);
        }
    }

    @Override
    public boolean m(Object data, File file, h options) {
        InputStream inputStream = (InputStream) data;
        T0.f_2 arrayPool = (T0.f_2) this.delegate;
        // Takes a 65536-byte array from arrayPool.d; the finally block hands it to arrayPool.h
        // whether or not the copy succeeded.
        byte[] buffer = (byte[]) arrayPool.d(byte[].class, 65536);
        boolean written = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // Copies chunk by chunk until read returns -1 at end of stream. written becomes true
            // only after every chunk is written and the stream is closed, so any IOException
            // leaves it false.
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            written = true;
        } catch (IOException e) {
            // The failure is logged only when the StreamEncoder tag allows level 3 (debug), and
            // the file may be left partly written.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            arrayPool.h(buffer);
        }
        return written;
    }

    @Override
    public q_2 o(w_2 w) {
        // Kind 26 wraps its z_2 delegate in a W0.c_2; any other kind expects a CompatWrapper
        // delegate, such as the one kind 29 stores.
        switch (this.kind) {
            case 26:
                return new W0.c_2(1, (z_2) this.delegate);
            default:
                return new X0.a_2((CompatWrapper) this.delegate);
        }
    }
}
