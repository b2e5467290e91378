/*
 * A process-wide singleton keeps a list of receiver and filter pairs. send picks each receiver
 * whose filter lists the intent's action and posts its onReceive to the main looper. Receivers get
 * the application context from the latest getInstance call that passed a context.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's in-process broadcast bus: an intent sent here reaches, on the main thread, each
 * receiver registered here whose filter matches its action. Nothing leaves the app.
 */
public class BroadcastHelper {
    private static volatile BroadcastHelper instance;
    /**
     * Volatile because getInstance may replace it from any thread while posted deliveries read it
     * on the main thread.
     */
    private volatile Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<Registration>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    public static BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BroadcastHelper.class) {
                if (instance == null) {
                    instance = new BroadcastHelper();
                }
            }
        }
        if (context != null) {
            // The application context is kept, not the caller's, so an activity passed here is not
            // held.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void send(final Intent intent) {
        // Targets are collected under the lock into a copy and posted only after the lock is
        // released; an intent with no action matches nothing.
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                if (intent.getAction() != null && registration.filter.hasAction(intent.getAction())) {
                    targets.add(registration.receiver);
                }
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        }
    }
}
