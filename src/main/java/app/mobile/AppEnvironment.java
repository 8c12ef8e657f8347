/*
 * Groups Android helpers around one Context: choosing the server base URL, URL encoding and
 * decoding, reading the device id, user id and push token from shared preferences, and building
 * request parameter maps from those values. It also covers network and screen checks, launching
 * apps and links, and writing downloaded data into a cache directory. The int type selects which
 * variant an instance acts as, and o switches on it to pick a loader. Constructors either keep the
 * given context or swap in its application context. The parameter builders call getDeviceId and
 * getUserId, which return empty strings when context is null.
 */
package app.mobile;

import A1.CctTransportBackend;

import A1.TaskRunnable;

import B1.SettingToggleHandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import com.obdafen.android.data.dto.UserDataDto;
import com.google.android.gms.internal.measurement.C1_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The overridden a, get and o are the interface callbacks; a starts background loading, get hands
 * out the connectivity service, and o builds a loader for the current type.
 */
public final class AppEnvironment implements W0.r_2, X.i_2, m1.g_2 {
    /**
     * Fixed at construction; o reads it to choose the loader, and the Service constructor always
     * sets 16.
     */
    public final int type;
    /**
     * May be null after the one-argument constructor; get, getAppInfo, getPackageInfo2,
     * getCacheDirectory, clearUserData and isInstantAppCaller use it without a null check, so it
     * must be set before calling them.
     */
    public Context context;

    /**
     * Leaves context null, so it must be assigned before buildComponent, which throws
     * IllegalStateException without it.
     */
    public AppEnvironment(int type) {
        this.type = type;
    }

    /**
     * Any value other than "dev" or "beta" selects the production URL. A null server throws
     * NullPointerException, because switching on a String calls hashCode.
     */
    public static void setServerUrl(String server) {
        String url = "https://m.service.example/";
        switch (server) {
            case "dev":
                url = "https://dev-m.service.example/";
                break;
            case "beta":
                url = "https://beta-m.service.example/";
                break;
        }
        // The result goes into a static field on WebViewHelper, so every later reader of baseUrl
        // sees it, not just this instance.
        WebViewHelper.baseUrl = url;
    }

    /**
     * Null or empty input gives an empty string. Form encoding with UTF-8 turns a space into + and
     * a/b into a%2Fb.
     */
    public static String encodeUrl(String value) {
        if (value != null && value.length() != 0) {
            try {
                String encode = URLEncoder.encode(value, "UTF-8");
                b4.f_2.c(encode);
                return encode;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public static String buildCacheFileName(String url, J0.a_2 extension, boolean temp) {
        String replaceAll = url.replaceAll("\\W+", "");
        if (temp) {
            StringBuilder sb = new StringBuilder("lottie_cache_");
            sb.append(replaceAll);
            sb.append(".temp".concat(extension.n));
            return sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder("lottie_cache_");
            sb2.append(replaceAll);
            sb2.append(extension.n);
            return sb2.toString();
        }
    }

    /**
     * Formats the current time using the default locale and a fixed year, month and day pattern
     * that contains literal unit characters.
     */
    public static String currentDateString() {
        Locale defaultLocale = Locale.getDefault();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy년 MM월 dd일", defaultLocale);
        String formatted = simpleDateFormat.format(date);
        b4.f_2.e("format(...)", formatted);
        return formatted;
    }

    /**
     * Malformed JSON, or JSON that does not fit UserDataDto, returns null instead of throwing, so
     * callers must handle null.
     */
    public static UserDataDto parseUserData(String json) {
        try {
            return ((UserDataDto) new Gson().fromJson(json, UserDataDto.class));
        } catch (Exception e) {
            t4.a_2.a.getClass();
            Z.a_2.t();
            return null;
        }
    }

    /**
     * Empty input comes back unchanged. Otherwise, when the check against "/" passes, exactly one
     * last character is dropped, so a URL ending in two slashes keeps one.
     */
    public static String trimTrailingSlash(String url) {
        b4.f_2.f("str", url);
        if (url.length() != 0) {
            if (i4.n_2.H(url, "/")) {
                String substring = url.substring(0, url.length() - 1);
                b4.f_2.e("substring(...)", substring);
                return substring;
            }
        }
        return url;
    }

    // Requests the FCM token and hands the finished task to the callback on the main thread executor.
    public static void fetchFcmToken(a4.l_2 callback) {
        A3.I store = FirebaseMessaging.k;
        FirebaseMessaging instance;
        synchronized (FirebaseMessaging.class) {
            instance = FirebaseMessaging.getInstance(b3.g_2.c());
        }
        instance.getClass();
        x2.i_2 taskSource = new x2.i_2();
        A3.o_2 fetchTask = new A3.o_2(1, instance, taskSource);
        // Neither the fetch nor the listener registration waits, so this method returns before any
        // token exists; the callback sees the result later.
        instance.f.execute(fetchTask);
        x2.n_2 task = taskSource.a;
        CctTransportBackend cctTransportBackend = new CctTransportBackend(5, callback);
        task.getClass();
        K.n_2 mainExecutor = x2.j_2.a;
        x2.l_2 completeListener = new x2.l_2((Executor) mainExecutor, (x2.d_2) cctTransportBackend);
        task.b.b(completeListener);
        task.o();
    }

    /**
     * Null or empty input gives an empty string. An encoding error returns the raw value, whereas
     * encodeUrl returns an empty string. Decoding turns + into a space and %2F into /.
     */
    public static String decodeUrl(String value) {
        if (value != null && value.length() != 0) {
            try {
                String decode = URLDecoder.decode(value, "UTF-8");
                b4.f_2.c(decode);
                return decode;
            } catch (UnsupportedEncodingException unused) {
                return value;
            }
        }
        return "";
    }

    @Override
    public void a(C1_2 loaderCallback) {
        X.a_2 threadFactory = new X.a_2("EmojiCompatInitializer");
        // With zero core threads and an unbounded deque, at most one worker thread runs and extra
        // tasks queue. allowCoreThreadTimeOut lets that thread end after 15 idle seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The pool itself is passed into the task together with this instance and the callback.
        threadPoolExecutor.execute(new TaskRunnable(this, loaderCallback, threadPoolExecutor, 3));
    }

    public final L1.j_2 buildComponent() {
        Context context = this.context;
        // Throws IllegalStateException naming Context when context was never set, before any
        // provider is built.
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        L1.j_2 component = new L1.j_2();
        component.n = N1.a_2.a(L1.l_2.a);
        M1.e_2 contextProvider = new M1.e_2(3, context);
        component.o = contextProvider;
        M1.e_2 wrappedProvider = new M1.e_2(0, contextProvider);
        component.p = N1.a_2.a(new M1.g_2(contextProvider, wrappedProvider, 0));
        // Fields o, n, p and q are read back from the component further down, so their assignments
        // must stay before those reads.
        M1.e_2 componentContext = component.o;
        component.q = new M1.e_2(2, componentContext);
        M3.a_2 nameProvider = N1.a_2.a(new M1.e_2(1, componentContext));
        M1.e_2 schemaProvider = component.q;
        // The same storeProvider object is passed to the scheduler, defaultScheduler, uploader and
        // initializer, several times to some of them.
        M3.a_2 storeProvider = N1.a_2.a(new M1.g_2(schemaProvider, nameProvider, 1));
        component.r = storeProvider;
        L1.m_2 clock = new L1.m_2(1);
        M1.e_2 componentContext2 = component.o;
        L1.r_2 scheduler = new L1.r_2(componentContext2, storeProvider, clock, 1);
        M3.a_2 executorProvider = component.n;
        M3.a_2 backendProvider = component.p;
        Q1.b_2 defaultScheduler = new Q1.b_2(executorProvider, backendProvider, scheduler, storeProvider, storeProvider);
        R1.l_2 uploader = new R1.l_2(componentContext2, backendProvider, storeProvider, scheduler, executorProvider, storeProvider, storeProvider);
        R1.n_2 initializer = new R1.n_2(executorProvider, storeProvider, scheduler, storeProvider);
        // The last field combines defaultScheduler, uploader and initializer, so it is built only
        // after all three exist.
        component.s = N1.a_2.a(new L1.r_2(defaultScheduler, uploader, initializer, 0));
        return component;
    }

    /**
     * Forwards to PackageManager; an unknown package throws NameNotFoundException to the caller.
     * The arguments come flags first, the reverse of the platform call.
     */
    public ApplicationInfo getAppInfo(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    @Override
    public Object get() {
        // Returns the platform connectivity service; the cast only narrows the type, since the
        // method returns Object.
        return (ConnectivityManager) this.context.getSystemService("connectivity");
    }

    /**
     * Decodes the stored deviceId as Base64 without line wrapping and turns the bytes into a
     * String with charset i4.a_2.a. For example, YWJj yields the bytes of abc. A null context or
     * an empty or missing preference gives an empty string. Text that is not valid Base64 makes
     * Base64.decode throw IllegalArgumentException.
     */
    public String getDeviceId() {
        Context context = this.context;
        if (context != null) {
            String string = WebViewHelper.getSharedUtils(context).preferences.getString("deviceId", "");
            if (string != null && string.length() > 0) {
                String valueOf = String.valueOf(WebViewHelper.getSharedUtils(context).preferences.getString("deviceId", ""));
                Charset forName = Charset.forName("UTF-8");
                b4.f_2.e("forName(...)", forName);
                byte[] bytes = valueOf.getBytes(forName);
                b4.f_2.e("getBytes(...)", bytes);
                t4.a_2.a.w("DeviceId");
                byte[] decode = Base64.decode(bytes, Base64.NO_WRAP);
                b4.f_2.e("decode(...)", decode);
                Z.a_2.s(new String(decode, i4.a_2.a));
                byte[] decode2 = Base64.decode(bytes, Base64.NO_WRAP);
                b4.f_2.e("decode(...)", decode2);
                return new String(decode2, i4.a_2.a);
            }
        }
        return "";
    }

    /**
     * Returns 2 for Wi-Fi, 1 for cellular, 3 for VPN and 0 when there is no network or its kind is
     * unknown.
     */
    public int getNetworkType() {
        Context context = this.context;
        if (context == null) {
            return 0;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        // getActiveNetwork exists from API 23. Transports are checked in the order Wi-Fi,
        // cellular, VPN, so a network with both Wi-Fi and VPN transports reports 2. Older versions
        // use the legacy NetworkInfo type below.
        if (Build.VERSION.SDK_INT >= 23) {
            if (connectivityManager == null) {
                return 0;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities == null) {
                return 0;
            }
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? 2 : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 3 : 0;
        }
        if (connectivityManager == null) {
            return 0;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return 0;
        }
        switch (activeNetworkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_VPN:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Forwards to PackageManager with flags first; an unknown package throws
     * NameNotFoundException.
     */
    public PackageInfo getPackageInfo2(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * With no stored token, a fetch starts through fetchFcmToken, but the map is built at once
     * from tokenRef.n, which may still be null or empty. withAgreements true adds appVer and three agreement
     * flags. rcvAgree maps null to "N", while mktRcvAgree and nightRcvAgree keep three states, so
     * null gives "".
     */
    public Map buildRequestParams(boolean withAgreements, Boolean receive, Boolean marketingReceive, Boolean nightReceive) {
        // The holder tokenRef and this instance are passed to the SettingToggleHandler callback
        // given to fetchFcmToken.
        b4.j_2 tokenRef = new b4.j_2();
        Context context = this.context;
        // A null context makes the token null, which also starts a fetch.
        tokenRef.n = context != null ? WebViewHelper.getSharedUtils(context).preferences.getString("fcmPushToken", "") : null;
        Object token = tokenRef.n;
        if (token == null || ((CharSequence) token).length() == 0) {
            fetchFcmToken(new SettingToggleHandler(1, tokenRef, this));
        }
        if (withAgreements) {
            // For example, receive TRUE, marketingReceive null and nightReceive FALSE give
            // rcvAgree Y, mktRcvAgree empty and nightRcvAgree N.
            return O3.t_2.B(new N3.e_2((Object) "token", tokenRef.n), new N3.e_2((Object) "appVer", (Object) "4.2.4"), new N3.e_2((Object) "appOsDs", (Object) "android"), new N3.e_2((Object) "mobId", getDeviceId()), new N3.e_2((Object) "rcvAgree", (Object) (b4.f_2.a(receive, Boolean.TRUE) ? "Y" : "N")), new N3.e_2((Object) "mktRcvAgree", (Object) (b4.f_2.a(marketingReceive, Boolean.TRUE) ? "Y" : b4.f_2.a(marketingReceive, Boolean.FALSE) ? "N" : "")), new N3.e_2((Object) "nightRcvAgree", (Object) (b4.f_2.a(nightReceive, Boolean.TRUE) ? "Y" : b4.f_2.a(nightReceive, Boolean.FALSE) ? "N" : "")), new N3.e_2((Object) "userId", getUserId()));
        }
        // Without agreements only token, appOsDs, mobId and userId are included.
        return O3.t_2.B(new N3.e_2((Object) "token", tokenRef.n), new N3.e_2((Object) "appOsDs", (Object) "android"), new N3.e_2((Object) "mobId", getDeviceId()), new N3.e_2((Object) "userId", getUserId()));
    }

    /**
     * Returns an empty string when context is null, when no userData object is stored, or when its
     * id is null or empty; otherwise it returns the id from a second read of the stored object.
     */
    public String getUserId() {
        Context context = this.context;
        if (context == null) {
            return "";
        }
        UserDataDto userDataDto = (UserDataDto) WebViewHelper.getSharedUtils(context).getObject(UserDataDto.class, "userData");
        if (userDataDto != null) {
            String userId = userDataDto.getUserId();
            if (userId == null || userId.length() <= 0) {
                return "";
            }
            UserDataDto userDataDto2 = (UserDataDto) WebViewHelper.getSharedUtils(context).getObject(UserDataDto.class, "userData");
            if (userDataDto2 != null) {
                return userDataDto2.getUserId();
            }
            return null;
        }
        return "";
    }

    public boolean isInstantAppCaller() {
        // Outside an incoming binder call, getCallingUid returns this process's own uid, so local
        // calls take the first branch.
        int callingUid = Binder.getCallingUid();
        int myUid = android.os.Process.myUid();
        Context context = this.context;
        if (callingUid == myUid) {
            return i2.a_2.r(context);
        }
        // Other callers are checked only when g2.b_2.b() passes, by looking up the package name
        // for the calling uid; isInstantApp(String) is a platform method from API 26. Without a
        // name the result is false.
        if (g2.b_2.b()) {
            String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }

    // The loader built depends on the variant selected by type.
    @Override
    public W0.q_2 o(W0.w_2 factory) {
        // Types 4, 5 and 6 wrap this instance. Types 8 and 9 first get a loader from factory, from
        // Integer to an asset descriptor or a stream, and wrap that. Type 7 passes 0 to W0.m_2 and
        // type 11 passes 1. Every other type, including 10, 15 and 16, passes 2.
        switch (this.type) {
            case 4:
                return new W0.b_2(this.context, this);
            case 5:
                return new W0.b_2(this.context, this);
            case 6:
                return new W0.b_2(this.context, this);
            case 7:
                return new W0.m_2(this.context, 0);
            case 8:
                W0.q_2 assetLoader = (W0.q_2) factory.b(Integer.class, AssetFileDescriptor.class);
                return new W0.b_2(this.context, assetLoader);
            case 9:
                W0.q_2 streamLoader = (W0.q_2) factory.b(Integer.class, InputStream.class);
                return new W0.b_2(this.context, streamLoader);
            case 11:
                return new W0.m_2(this.context, 1);
            default:
                return new W0.m_2(this.context, 2);
        }
    }

    // Large (3) or xlarge (4) screen layouts count as tablets.
    public boolean isTablet() {
        Context context = this.context;
        // The mask keeps only the size bits of screenLayout, and the non-short-circuit | evaluates
        // both comparisons. A null context counts as not a tablet.
        boolean tablet = context != null
                ? (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
                | (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE : false;
        Z.a_2 logger = t4.a_2.a;
        Object[] objArr = new Object[0];
        logger.getClass();
        Z.a_2.s(objArr);
        return tablet;
    }

    public File getCacheDirectory() {
        // A plain file with the directory's name is deleted first so that mkdirs can create the
        // directory in its place.
        File file = new File(this.context.getCacheDir(), "lottie_network_cache");
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Unlike buildRequestParams, this never fetches a token; the caller supplies it, possibly
     * null. appVer is always included and there are no agreement keys.
     */
    public Map buildParams(String token) {
        return O3.t_2.B(new N3.e_2((Object) "token", token), new N3.e_2((Object) "mobId", getDeviceId()), new N3.e_2((Object) "userId", getUserId()), new N3.e_2((Object) "appOsDs", (Object) "android"), new N3.e_2((Object) "appVer", (Object) "4.2.4"));
    }

    /**
     * userData is overwritten with an empty string rather than removed, while the three alarm
     * settings are removed outright. Context must be non-null.
     */
    public void clearUserData() {
        Context context = this.context;
        WebViewHelper.getSharedUtils(context).putString("userData", "");
        WebViewHelper.getSharedUtils(context).remove("settingReceiveServiceAlarm");
        WebViewHelper.getSharedUtils(context).remove("settingReceiveAdAlarm");
        WebViewHelper.getSharedUtils(context).remove("settingReceiveNightAlarm");
    }

    /**
     * Null package or null context does nothing. If starting the launch intent throws, for example
     * because no launch intent exists for an uninstalled package, the market details page for the
     * same id opens instead.
     */
    public void openApp(String packageName) {
        if (packageName != null) {
            Context context = this.context;
            if (context != null) {
                try {
                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
                } catch (Exception unused) {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=".concat(packageName))));
                }
            }
        }
    }

    public void openUrl(String url) {
        Context context = this.context;
        if (context != null && url != null && url.length() != 0) {
            String decodeUrl = decodeUrl(url);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(decodeUrl));
            // When no activity can handle the intent, a short toast with a string resource is
            // shown instead of starting it.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getString(2131820655), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks into the temp-named file in the cache directory,
     * replacing any existing file of that name. IOExceptions propagate to the caller.
     */
    public File writeCacheFile(String url, InputStream inputStream, J0.a_2 extension) throws IOException {
        String buildCacheFileName = buildCacheFileName(url, extension, true);
        File file = new File(getCacheDirectory(), buildCacheFileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } finally {
            inputStream.close();
        }
        return file;
    }

    /**
     * The boolean is ignored, and context is kept exactly as given rather than swapped for its
     * application context.
     */
    public AppEnvironment(Context context, int type, boolean z) {
        this.type = type;
        this.context = context;
    }

    /**
     * Fixes type 16 and stores the service's application context; c2.z_2.g is called on the
     * service and on that context first.
     */
    public AppEnvironment(Service service) {
        this.type = 16;
        c2.z_2.g(service);
        Context applicationContext = service.getApplicationContext();
        c2.z_2.g(applicationContext);
        this.context = applicationContext;
    }

    public AppEnvironment(Context context, int type) {
        this.type = type;
        // Type 15 keeps the given context. Type 10 and every other type store its application
        // context, which throws NullPointerException for a null context.
        switch (type) {
            case 10:
                this.context = context.getApplicationContext();
                return;
            case 15:
                b4.f_2.f("context", context);
                this.context = context;
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }
}
