/*
 * Bridges Java callers to a native cloud-gaming library. Public methods forward straight to static
 * native calls, and replies come back as JSON strings through the notifier handed over in init.
 * Each notification is queued on a single worker thread, parsed into a command and a data object,
 * looked up in a table of handlers, and passed to every registered listener. The listener list is
 * replaced on each registration, so the worker always reads a stable list.
 */
package com.tencent.gamematrixsdk;

import android.util.Log;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.gamematrixsdk.msg.Event;
import com.tencent.gamematrixsdk.msg.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CgSdk {
    private static final String TAG = "CgSdk";

    static {
        // A failed library load is only logged, so the class still initialises; any native method
        // called afterwards then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("cgsdk-loader");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.d(TAG, "load libcgsdk-loader failed: " + e);
        }
    }

    public interface ProtoHandler {
        void handle(JSONObject data);
    }

    public static class Holder {
        /**
         * Built when getInstance first touches Holder, and the JVM's class initialisation makes
         * exactly one instance.
         */
        private static CgSdk INSTANCE = new CgSdk();

        private Holder() {
        }
    }

    /**
     * Volatile so the worker thread sees the latest list that register has published.
     */
    private volatile ArrayList mEvents = new ArrayList();
    /**
     * Keys are command names and values are ProtoHandler lambdas. The map is filled by init on the
     * caller's thread and read on the worker thread.
     */
    private HashMap mHandlers = new HashMap();
    /**
     * A single thread, so notifications are handled one at a time in the order they were queued.
     */
    private Executor mExecutor = Executors.newFixedThreadPool(1);

    private static native String nativeGetProp(String key);
    private static native void nativeSetProp(String key, String value);

    private static native void nativeInit(JavaNotifier notifier);
    private static native void nativeUnInit();
    private static native String nativeGetVersion();

    private static native boolean nativeIsCloudGameEnv();
    private static native void nativeGetDeviceInfoAsync();
    private static native void nativeSendMessage(String msg);

    private static native boolean nativeLoginWith(String info);

    private static native void nativeStartMidasPay(String info);

    private static native void nativeSendGameEvent(String info);

    private CgSdk() {
    }

    public static CgSdk getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void register(CgSdkEvent event) {
        if (event != null) {
            // Null listeners are ignored. Listeners are iterated on the executor thread, so a
            // registration puts a new list in place and never changes one being iterated.
            ArrayList events = new ArrayList(mEvents);
            events.add(event);
            mEvents = events;
        }
    }

    public String getProp(String key) {
        return nativeGetProp(key);
    }

    public void setProp(String key, String value) {
        nativeSetProp(key, value);
    }

    public void init() {
        // The handler table is filled before the notifier reaches native code, so a command
        // delivered right away can already be dispatched. Calling init again only overwrites the
        // same five keys.
        initHandlers();
        nativeInit(new JavaNotifier());
    }

    public void unInit() {
        nativeUnInit();
    }

    public String getVersion() {
        return nativeGetVersion();
    }

    public boolean isCloudGameEnv() {
        return nativeIsCloudGameEnv();
    }

    public void getDeviceInfoAsync() {
        nativeGetDeviceInfoAsync();
    }

    public void sendMessage(String msg) {
        nativeSendMessage(msg);
    }

    public boolean loginWith(String info) {
        return nativeLoginWith(info);
    }

    public void startMidasPay(String info) {
        nativeStartMidasPay(info);
    }

    public void sendGameEvent(String info) {
        nativeSendGameEvent(info);
    }

    // Maps command names from the native layer to their handlers
    private void initHandlers() {
        // Keys must match the cmd strings from the native side exactly; any other cmd is logged
        // and dropped in hanndleEvent.
        mHandlers.put("CGSDK_NOTIFY_CLOUD_INFO", (ProtoHandler) data -> handleCloudInfoNotify(data));
        mHandlers.put("CGSDK_GET_DEVICE_INFO_RESPONSE", (ProtoHandler) data -> handleDeviceInfoNotify(data));
        mHandlers.put("CGSDK_NOTIFY_CLIENT_EVENT", (ProtoHandler) data -> handleClientEventNotify(data));
        mHandlers.put("CGSDK_LOGIN_RESPONSE", (ProtoHandler) data -> handleLoginRet(data));
        mHandlers.put("CGSDK_MIDAS_PAY_RESPONSE", (ProtoHandler) data -> handleMidasPayResult(data));
    }

    private void handleCloudInfoNotify(JSONObject data) {
        Log.d(TAG, "handle cloud info");
        CloudInfo info = new CloudInfo();
        info.parseFromJson(data);
        // The field is read once, so a listener registered during this loop does not join the
        // current round.
        for (CgSdkEvent event : (ArrayList<CgSdkEvent>) mEvents) {
            event.onCloudInfo(info);
        }
    }

    private void handleLoginRet(JSONObject data) {
        for (CgSdkEvent event : (ArrayList<CgSdkEvent>) mEvents) {
            // Login and pay results reach listeners as raw JSON text rather than as parsed
            // objects.
            event.onLoginRet(data.toString());
        }
    }

    private void handleMidasPayResult(JSONObject data) {
        for (CgSdkEvent event : (ArrayList<CgSdkEvent>) mEvents) {
            event.onMidasPayRet(data.toString());
        }
    }

    private void handleDeviceInfoNotify(JSONObject data) {
        DeviceInfo info = new DeviceInfo();
        info.parseFromJson(data);
        for (CgSdkEvent event : (ArrayList<CgSdkEvent>) mEvents) {
            event.onDeviceInfo(info);
        }
    }

    private void handleClientEventNotify(JSONObject data) {
        Event event = new Event();
        event.parseFromJson(data);
        for (CgSdkEvent e : (ArrayList<CgSdkEvent>) mEvents) {
            // Listeners receive only the event field of the parsed Event.
            e.onClientEvent(event.event);
        }
    }

    /**
     * Runs on the worker thread. Messages whose cmd has no entry are logged as a warning and then
     * discarded.
     */
    private void hanndleEvent(String json) {
        Message msg = new Message();
        msg.parseFromJson(json);
        Log.d(TAG, "cmd: " + msg.cmd + ", data: " + msg.data);
        if (mHandlers.containsKey(msg.cmd)) {
            ((ProtoHandler) mHandlers.get(msg.cmd)).handle(msg.data);
        } else {
            Log.w(TAG, "no handlers for " + msg.cmd);
        }
    }

    /**
     * An inner class, so it can reach the enclosing instance's executor. Its private constructor
     * means only CgSdk can create one, in init.
     */
    public class JavaNotifier {
        private JavaNotifier() {
        }

        public void onNotify(String json) {
            Log.d(TAG, "onNotify: " + json);
            // The native caller returns at once, while parsing and listener callbacks run later on
            // the worker thread.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    hanndleEvent(json);
                }
            });
        }

        public void onRawDataNotify(ByteBuffer buffer, int size) {
            Log.d(TAG, "onRawDataNotify");
        }

    }
}
