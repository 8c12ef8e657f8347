package app.ui.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.c0_2;

import app.backend.TransportBackend;
import app.cct.DefaultBackend;
import app.completion.TaskSource;
import app.emoji.FontConfig;
import app.emoji.FontMetadataLoader;
import app.emoji.LoadCallback;
import app.emoji.MetadataLoader;
import app.guard.LockGuard;
import app.mobile.AppEnvironment;
import app.mobile.WebViewHelper;
import app.scheduling.EventScheduler;
import app.store.SqlEventStore;
import app.tasks.CriticalSectionTask;
import app.tasks.IntentHandler;
import app.text.TextChecks;
import app.transport.EventContext;
import app.transport.TransportEvent;

import com.obdafen.android.base.BaseActivity;
import com.google.android.gms.internal.measurement.C1_2;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

/**
 * A single Runnable whose taskType selects one of five jobs: WebView back navigation, intent
 * handling that completes a TaskSource, scheduling a transport event, loading emoji font metadata,
 * or ending a view transition. The three Object fields mean different things for each type, so
 * every constructor must pass objects of the classes the matching case casts to. The four-argument
 * generic constructor takes the caller's type value as given.
 */
public final class TaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object extra;
    public final Object callback;

    /**
     * Fixes the type to 2 and stores the scheduler, the event context and the event for the
     * scheduling case.
     */
    public TaskRunnable(EventScheduler scheduler, EventContext eventContext, ScheduleCallback scheduleCallback, TransportEvent event) {
        taskType = 2;
        this.target = scheduler;
        this.extra = eventContext;
        this.callback = event;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                String url = ((WebView) target).getUrl();
                PlayAppFragment fragment = (PlayAppFragment) callback;
                // On a bundled error page there is nothing to go back to, so the hosting
                // BaseActivity is finished directly.
                if (url != null && TextChecks.startsWith(url, "file:///android_asset/web_error/")) {
                    if (fragment.B() instanceof BaseActivity) {
                        ((BaseActivity) fragment.B()).onFinished();
                    }
                } else {
                    WebView webView = (WebView) extra;
                    // Back navigation first goes back in the extra WebView, then closes a visible
                    // popup, and only then finishes the activity.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else if (((WebView) fragment.getBinding().popupWebView).getVisibility() == View.VISIBLE) {
                        WebViewHelper.getInstance().setPopupShown(false);
                    } else if (fragment.B() instanceof BaseActivity) {
                        ((BaseActivity) fragment.B()).onFinished();
                    }
                }
                return;
            }
            case 1: {
                Intent intent = (Intent) extra;
                TaskSource taskSource = (TaskSource) this.callback;
                IntentHandler intentHandler = (IntentHandler) target;
                intentHandler.getClass();
                try {
                    intentHandler.handleIntent(intent);
                } finally {
                    // The source is completed with null even if handleIntent throws, so anything
                    // waiting on it is released; the exception still propagates.
                    taskSource.setResult(null);
                }
                return;
            }
            case 2: {
                EventContext eventContext = (EventContext) extra;
                String backendName = eventContext.backendName;
                TransportEvent event = (TransportEvent) this.callback;
                EventScheduler scheduler = (EventScheduler) target;
                scheduler.getClass();
                Logger logger = EventScheduler.LOGGER;
                try {
                    TransportBackend backend = scheduler.backendRegistry.get(backendName);
                    // An unregistered backend name only logs a warning, and the event is dropped.
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        // The decorated event is written inside the store's critical section
                        // through CriticalSectionTask.
                        TransportEvent decorated = ((DefaultBackend) backend).decorate(event);
                        LockGuard guard = scheduler.guard;
                        CriticalSectionTask task = new CriticalSectionTask(scheduler, eventContext, decorated, 1);
                        ((SqlEventStore) guard).runCriticalSection(task);
                    }
                } catch (Exception e) {
                    // Any failure while scheduling is logged and swallowed, so the caller never
                    // sees it.
                    logger.warning("Error scheduling event " + e.getMessage());
                }
                return;
            }
            case 3: {
                AppEnvironment environment = (AppEnvironment) target;
                C1_2 loaderCallback = (C1_2) extra;
                ThreadPoolExecutor executorService = (ThreadPoolExecutor) this.callback;
                environment.getClass();
                try {
                    FontConfig fontConfig = com.bumptech.glide.d_2.d(environment.context);
                    // Without a font config, this RuntimeException goes to the catch below and is
                    // reported through the callback.
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader metadataLoader = (FontMetadataLoader) (MetadataLoader) fontConfig.loader;
                    // The executor is assigned under the loader's own lock, before load is called.
                    synchronized (metadataLoader.lock) {
                        metadataLoader.executor = executorService;
                    }
                    ((MetadataLoader) fontConfig.loader).load(new LoadCallback(loaderCallback, executorService));
                } catch (Throwable th) {
                    // On any failure the callback receives the throwable, and this task shuts the
                    // pool down.
                    loaderCallback.q(th);
                    executorService.shutdown();
                }
                return;
            }
            default: {
                ViewGroup viewGroup = (ViewGroup) target;
                androidx.fragment.app.f_2 effect = (androidx.fragment.app.f_2) callback;
                // The transition on the extra view is ended before the effect is passed on.
                viewGroup.endViewTransition((View) extra);
                ((c0_2) effect.c.o).c(effect);
                return;
            }
        }
    }

    public TaskRunnable(WebView webView, PlayAppFragment playAppFragment, WebView webView2) {
        // Type 0: target is the WebView whose URL is checked, extra is the WebView that goes back,
        // and callback is the fragment.
        taskType = 0;
        this.target = webView;
        this.callback = playAppFragment;
        this.extra = webView2;
    }

    public TaskRunnable(Object target, Object extra, Object callback, int type) {
        taskType = type;
        this.target = target;
        this.extra = extra;
        this.callback = callback;
    }
}
