/*
 * A single class that serves several unrelated callback roles, chosen by the constructor pair of
 * variant and captured object. The roles are: task-completion handling, success forwarding, a
 * constant component factory, database jobs run as a critical section, a Firebase Messaging
 * registration-reply parser, a gzip JSON log upload, and input-method content commit. Each method
 * casts captured to the type its role needs. An instance therefore has to be built with the
 * variant and captured value that match the interface it will be called through, or the cast
 * throws ClassCastException.
 */
package app.ui.main;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.obdafen.android.ui.main.MainActivity;
import com.google.android.gms.internal.measurement.C1_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

import cct.CctBackend;
import cct.HttpResponse;
import cctmodel.LogBatch;
import cctmodel.LogResponse;
import checks.StringUtils;
import common.AwaitingTask;
import common.Container;
import common.FieldHolder;
import common.MessagingRpc;
import common.StoreCallback;
import common.WakefulIntents;
import components.ComponentFactory;
import contentinfo.ContentInfoBuilder;
import contentinfo.LegacyContentInfoBuilder;
import contentinfo.ViewCompatHelper;
import encodingerrors.EncodingFailure;
import eventstore.EventCleaner;
import eventstore.EventStoreDb;
import eventstore.MetricsStore;
import functions.Function1;
import guard.CriticalSection;
import inputcontent.ContentInfoWrapper;
import jsonencoding.JsonEncoderConfig;
import jsonencoding.JsonEncoderContext;
import logsetup.Logs;
import logtools.Logger2;
import metrics.ClientMetrics;
import metrics.DropReason;
import preconditions.Checks;
import scheduling.MetricsUploader;
import scheduling.WorkInitializer;
import common.CompatWrapper;
import tasks.CompletionListener;
import tasks.PendingTask;
import tasks.SuccessListener;
import tasks.TaskContinuation;
import tasks.WrappedTaskException;
import transport.DeliveryContext;
import widget.ContentReceiverView;

// The variant selects which of the implemented callbacks this instance serves.
public final class CctTransportBackend implements SuccessListener, TaskContinuation, CompletionListener, CriticalSection, ComponentFactory, EventListener.Factory {
    /**
     * Picks the branch in onComplete and execute. No other method reads it.
     */
    public final int variant;
    /**
     * The object the active role works on. Its runtime type must match the cast in whichever
     * method gets called.
     */
    public final Object captured;

    @Override
    public final EventListener create(Call call) {
        return Util.a((EventListener) this.captured, call);
    }

    @Override
    public final void onComplete(PendingTask task) {
        // Variants 2, 3 and 4 ignore the task and act only on captured. Any other variant treats
        // captured as a Function1 that receives the task result.
        switch (this.variant) {
            case 2:
                // Hands the captured intent to WakefulIntents.release once the task finishes,
                // whether it succeeded or not.
                WakefulIntents.release((Intent) captured);
                return;
            // Marks the captured awaiting task's completion as finished with a null value.
            case 3:
                ((AwaitingTask) captured).completion.finish(null);
                return;
            // cancel(false) cancels the captured scheduled future but does not interrupt it if it
            // is already running.
            case 4:
                ((ScheduledFuture) captured).cancel(false);
                return;
            default:
                // task must be non-null. On success the result is logged and then passed to the
                // captured callback.
                StringUtils.checkParameterNotNull("task", task);
                if (task.isSuccessful()) {
                    Logs.logger.tag("token");
                    Logger2.log(task.getResult());
                    ((Function1) captured).invoke(task.getResult());
                    return;
                } else {
                    // On failure the callback gets null instead of the exception, so it has to
                    // treat null as "no result".
                    Logger2 logger2 = Logs.logger;
                    Object[] objArr = new Object[0];
                    logger2.getClass();
                    Logger2.log(objArr);
                    ((Function1) captured).invoke(null);
                    return;
                }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        MainActivity.onTaskSuccess((MainActivityHandler) this.captured, result);
    }

    @Override
    public final Object createComponent(Container container) {
        // Returns the same captured instance for every request and never consults the container.
        return this.captured;
    }

    @Override
    public final Object execute() {
        // Each branch runs one database job. The three store branches commit only once
        // setTransactionSuccessful is reached, so an exception rolls their work back in the
        // finally's endTransaction.
        switch (this.variant) {
            case 8:
                MetricsStore metricsStore = (MetricsStore) captured;
                // The captured metrics store is cast straight to EventStoreDb, so it must be that
                // implementation.
                EventStoreDb store = (EventStoreDb) metricsStore;
                store.getClass();
                int defaultValue = ClientMetrics.defaultValue;
                HashMap hashMap = new HashMap();
                Container builder = new Container();
                builder.primary = null;
                builder.entries = new ArrayList();
                builder.secondary = null;
                builder.name = "";
                SQLiteDatabase db = store.getDatabase();
                db.beginTransaction();
                try {
                    // The query yields log source, reason and dropped count per row. The
                    // StoreCallback reads every row into the map and builder and produces the
                    // ClientMetrics result.
                    ClientMetrics metrics = (ClientMetrics) EventStoreDb.tryWithCursor(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new StoreCallback(store, hashMap, builder, 4));
                    db.setTransactionSuccessful();
                    return metrics;
                } finally {
                    db.endTransaction();
                }
            case 9:
                EventCleaner cleaner = (EventCleaner) captured;
                EventStoreDb store2 = (EventStoreDb) cleaner;
                // Events older than the current time minus maxEventAge expire. For example, with
                // the clock at 1,000,000 ms and a max age of 600,000 ms, the cutoff is 400,000 and
                // only events stamped below it are removed.
                final long cutoff = store2.clock.getTime() - store2.config.maxEventAge;
                SQLiteDatabase db2 = store2.getDatabase();
                db2.beginTransaction();
                try {
                    String[] strArr = {String.valueOf(cutoff)};
                    // Each transport's expired count is recorded as a MESSAGE_TOO_OLD drop before
                    // the delete, so the metrics cover the rows about to go. The cursor is closed
                    // in finally even if recording throws.
                    Cursor rawQuery = db2.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", strArr);
                    try {
                        while (rawQuery.moveToNext()) {
                            store2.recordLogEventDropped(rawQuery.getInt(0), DropReason.MESSAGE_TOO_OLD, rawQuery.getString(1));
                        }
                    } finally {
                        rawQuery.close();
                    }
                    // Reuses the same cutoff argument as the count query, so both statements see
                    // the same rows inside this transaction. The number of deleted rows is
                    // returned.
                    int delete = db2.delete("events", "timestamp_ms < ?", strArr);
                    db2.setTransactionSuccessful();
                    return Integer.valueOf(delete);
                } finally {
                    db2.endTransaction();
                }
            case 10:
                EventStoreDb store3 = (EventStoreDb) ((MetricsUploader) captured).store;
                SQLiteDatabase db3 = store3.getDatabase();
                db3.beginTransaction();
                try {
                    // Clearing the dropped-event table and stamping the upload time happen in one
                    // transaction, so either both apply or neither does.
                    db3.compileStatement("DELETE FROM log_event_dropped").execute();
                    db3.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store3.clock.getTime()).execute();
                    db3.setTransactionSuccessful();
                    return null;
                } finally {
                    db3.endTransaction();
                }
            default:
                WorkInitializer initializer = (WorkInitializer) captured;
                // Variant 9 of FirebaseComponentFactory returns one DeliveryContext per transport
                // context that still has events. Each context is then passed to the scheduler with
                // 1 and false.
                Iterable<DeliveryContext> iterable = (Iterable<DeliveryContext>) ((EventStoreDb) initializer.store).runInTransaction(new FirebaseComponentFactory(9));
                for (DeliveryContext deliveryContext : iterable) {
                    initializer.scheduler.schedule(deliveryContext, 1, false);
                }
                return null;
        }
    }

    @Override
    public final Object then(PendingTask task) throws IOException {
        Object result;
        ((MessagingRpc) this.captured).getClass();
        // The task's fields are read under its own lock so the completion flag, exception and
        // result are seen together. Calling this before the task completes fails the state check.
        synchronized (task.lock) {
            Checks.checkState("Task is not yet complete", task.complete);
            if (task.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            // An IOException is rethrown unchanged. Any other stored exception is wrapped in
            // WrappedTaskException.
            if (IOException.class.isInstance(task.exception)) {
                throw IOException.class.cast(task.exception);
            }
            Exception exc = task.exception;
            if (exc != null) {
                throw new WrappedTaskException(exc);
            }
            result = task.result;
        }
        Bundle bundle = (Bundle) result;
        // A null bundle means no reply arrived, and it is reported as SERVICE_NOT_AVAILABLE.
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // Keys are checked in the order registration_id, unregistered, error, and the first one
        // present decides the outcome. For example, a bundle holding both registration_id and
        // error still returns the id.
        String registrationId = bundle.getString("registration_id");
        if (registrationId != null) {
            return registrationId;
        }
        String unregistered = bundle.getString("unregistered");
        if (unregistered != null) {
            return unregistered;
        }
        String error = bundle.getString("error");
        // The RST error maps to INSTANCE_ID_RESET. Any other error string becomes the IOException
        // message.
        if ("RST".equals(error)) {
            throw new IOException("INSTANCE_ID_RESET");
        }
        if (error != null) {
            throw new IOException(error);
        }
        // A bundle with none of the known keys is logged with a stack trace and treated as service
        // unavailable.
        Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /**
     * Posts request.payload as a LogBatch to request.target and returns an HttpResponse holding
     * status, redirect URL and wait time. Connection and encoding failures while the body is
     * written become 500 and 400 responses, while I/O failures after the body is sent propagate as
     * IOException.
     */
    public final HttpResponse postRequest(FieldHolder request) throws IOException {
        String tag = C1_2.n("CctTransportBackend");
        boolean isLoggable = Log.isLoggable(tag, Log.INFO);
        URL url = (URL) request.target;
        if (isLoggable) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        CctBackend backend = (CctBackend) this.captured;
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 s, while the read timeout comes from the backend.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here. A 301, 302 or 307 goes back to the caller together with
        // its Location.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // These headers declare the gzip body written below and ask for a gzip reply.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        // The API key header is sent only when the request carries a key.
        final String apiKey = (String) request.option;
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Writes the request body as gzip-compressed JSON.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            final Logger2 logger2 = backend.dataEncoder;
            final LogBatch batch = (LogBatch) request.payload;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
            JsonEncoderConfig config = (JsonEncoderConfig) logger2.encoderConfig;
            JsonEncoderContext encoderContext = new JsonEncoderContext(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
            encoderContext.add(batch);
            // Closing the encoder context and flushing the writer push the buffered JSON into the
            // gzip stream. That has to happen before try-with-resources writes the gzip trailer
            // and closes the connection stream.
            encoderContext.close();
            encoderContext.writer.flush();
        } catch (ConnectException | UnknownHostException e) {
            C1_2.j("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new HttpResponse(500, null, 0L);
        } catch (EncodingFailure | IOException e) {
            // Encoding failures, and any other I/O error while writing, map to 400.
            C1_2.j("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new HttpResponse(400, null, 0L);
        }
        final int responseCode = httpURLConnection.getResponseCode();
        String tag2 = C1_2.n("CctTransportBackend");
        if (Log.isLoggable(tag2, Log.INFO)) {
            Log.i(tag2, String.format("Status Code: %d", Integer.valueOf(responseCode)));
        }
        C1_2.i("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        C1_2.i("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // 200 is the only status whose body is read. Any other non-redirect status returns with no
        // URL and a wait of 0.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new HttpResponse(responseCode, null, 0L);
            }
            // The reply stream is unzipped only when the response's Content-Encoding is gzip.
            // Otherwise the raw stream is parsed.
            try (InputStream inputStream = httpURLConnection.getInputStream();
                    InputStream gZIPInputStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                // The waitMillis parsed from the LogResponse is carried in the returned response.
                long waitMillis = LogResponse.parse(new BufferedReader(new InputStreamReader(gZIPInputStream))).waitMillis;
                return new HttpResponse(responseCode, null, waitMillis);
            }
        }
        // For a redirect, the Location header becomes the response URL.
        final String headerField = httpURLConnection.getHeaderField("Location");
        return new HttpResponse(responseCode, new URL(headerField), 0L);
    }

    public CctTransportBackend(int variant, Object captured) {
        this.variant = variant;
        this.captured = captured;
    }

    /**
     * Turns an input-method content commit into a receive-content call on the captured view. It
     * returns true only when performReceiveContent returns null.
     */
    public final boolean commitContent(CompatWrapper compatWrapper, int flags, Bundle bundle) {
        // On API 25 and later, flag bit 1 asks for permission on the content first, and a failure
        // returns false. The wrapped content info then goes into a copy of the extras, so the
        // caller's bundle is left unchanged.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                ((ContentInfoWrapper) compatWrapper.wrapped).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((ContentInfoWrapper) compatWrapper.wrapped).unwrap();
            bundle = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        ClipData clipData = new ClipData(((ContentInfoWrapper) compatWrapper.wrapped).getDescription(), new ClipData.Item(((ContentInfoWrapper) compatWrapper.wrapped).getContentUri()));
        ContentInfoBuilder builder;
        // API 31 and later use the CompatWrapper builder. Older releases fill the legacy builder's
        // clip and source fields directly. Both paths use source 2.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new CompatWrapper(clipData, 2);
        } else {
            LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(((ContentInfoWrapper) compatWrapper.wrapped).getLinkUri());
        builder.setExtras(bundle);
        return ViewCompatHelper.performReceiveContent((ContentReceiverView) this.captured, builder.build()) == null;
    }
}
