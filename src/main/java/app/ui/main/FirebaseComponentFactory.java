/*
 * A stateless multi-role callback. It forwards activity results, maps a finished task to a fixed
 * code, lists stored transport contexts that have pending events, dispatches transition lifecycle
 * events, and supplies components to Firebase registrars. then, dispatch and createComponent
 * branch on variant. onResult and apply ignore it, so any instance can serve those two roles.
 */
package app.ui.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.obdafen.android.ui.main.MainActivity;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.dynamiclinks.internal.FirebaseDynamicLinkRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import activityresult.ResultCallback;
import activityresult.ResultData;

import callbacks.ResultHandler;

import common.Container;
import common.FieldHolder;

import components.ComponentFactory;
import components.LazyInstance;

import eventstore.DbFunction;

import executors.InlineExecutor;

import mapping.ValueMapper;

import priority.PriorityCodes;

import common.CompatWrapper;
import common.LibraryVersion;
import common.LibraryVersionFormatter;

import tasks.PendingTask;
import tasks.TaskContinuation;

import transition.ListenerNotifier;
import transition.TransitionCallbacks;
import transition.TransitionState;

import transport.DeliveryContext;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

// The variant selects which of the implemented callbacks this instance serves.
public final class FirebaseComponentFactory implements ResultCallback, TaskContinuation, ValueMapper, ComponentFactory, DbFunction, ResultHandler, ListenerNotifier {
    /**
     * Picks the branch in then, dispatch and createComponent. Values with no matching case fall to
     * each switch's default.
     */
    public final int variant;

    public FirebaseComponentFactory(int variant) {
        this.variant = variant;
    }

    @Override
    public void onResult(Object result) {
        MainActivity.handleActivityResult((ResultData) result);
    }

    @Override
    public Object apply(Object db) {
        // Joining transport_contexts with events and selecting distinct rows yields each context
        // that still has at least one event, exactly once. Contexts with no events are left out.
        Cursor rawQuery = ((SQLiteDatabase) db).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        try {
            ArrayList arrayList = new ArrayList();
            while (rawQuery.moveToNext()) {
                String backendName = rawQuery.getString(1);
                FieldHolder builder = DeliveryContext.builder();
                builder.setName(backendName);
                builder.option = PriorityCodes.fromValue(rawQuery.getInt(2));
                String extras = rawQuery.getString(3);
                // Extras are stored Base64-encoded. A null column stays null instead of becoming
                // an empty array.
                builder.payload = extras == null ? null : Base64.decode(extras, Base64.DEFAULT);
                arrayList.add(builder.build());
            }
            // The cursor is closed on the normal path and also in the catch before any failure is
            // rethrown.
            rawQuery.close();
            return arrayList;
        } catch (Throwable th) {
            rawQuery.close();
            throw th;
        }
    }

    @Override
    public Object then(PendingTask task) {
        // Variant 1 yields 403 and every other variant yields -1, whatever the task's outcome.
        switch (this.variant) {
            case 1:
                return Integer.valueOf(403);
            default:
                return -1;
        }
    }

    @Override
    public void dispatch(TransitionCallbacks callbacks, TransitionState transition, boolean reverse) {
        // Variants 24 to 26 pass the transition to the callback. 27 and any other value call
        // onPaused or onResumed without it. reverse is not read.
        switch (this.variant) {
            case 24:
                callbacks.onStarted(transition);
                break;
            case 25:
                callbacks.onEnded(transition);
                break;
            case 26:
                callbacks.onCancelled(transition);
                break;
            case 27:
                callbacks.onPaused();
                break;
            default:
                callbacks.onResumed();
                break;
        }
    }

    @Override
    public Object createComponent(Container container) {
        switch (this.variant) {
            case 5:
                // Collects every LibraryVersion registered in the container and pairs that set
                // with a process-wide CompatWrapper.
                Set set = container.allOf(LibraryVersion.class);
                // Double-checked creation under the class lock, so concurrent callers share one
                // instance. The second read inside the lock stops a racing thread from creating a
                // second one.
                CompatWrapper registrar = CompatWrapper.instance;
                if (registrar == null) {
                    synchronized (CompatWrapper.class) {
                        registrar = CompatWrapper.instance;
                        if (registrar == null) {
                            registrar = new CompatWrapper(0);
                            CompatWrapper.instance = registrar;
                        }
                    }
                }
                return new LibraryVersionFormatter(set, registrar);
            case 16:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 17:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 18:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 19:
                LazyInstance lazyInstance = ExecutorsRegistrar.a;
                // Variant 19 returns the shared InlineExecutor instance.
                return InlineExecutor.INSTANCE;
            case 20:
                // Variants 20 to 23 and the default pass the container to the matching registrar's
                // builder.
                return TransportRegistrar.c(container);
            case 21:
                return TransportRegistrar.b(container);
            case 22:
                return TransportRegistrar.a(container);
            case 23:
                return FirebaseDynamicLinkRegistrar.a(container);
            default:
                return FirebaseInstallationsRegistrar.a(container);
        }
    }
}
