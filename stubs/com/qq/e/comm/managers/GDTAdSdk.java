/*
 * Stand-in for the Tencent ad SDK (优量汇), an ad service that no registry serves: its start-up
 * entry point, with only the members YlhAds calls. It answers later on the main thread, as the
 * SDK does; it shows nothing and uses no network.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static volatile String appId;
    private static volatile boolean started;

    private GDTAdSdk() {
    }

    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    /** Starts once initWithoutStart was given an app id, else fails. */
    public static void start(OnStartListener listener) {
        boolean initialised = appId != null && !appId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!initialised) {
                listener.onStartFailed(new IllegalStateException("initWithoutStart was not called with an app id"));
                return;
            }
            started = true;
            listener.onStartSuccess();
        });
    }

    /** The stand-in's own: ads load only after a successful start. */
    public static boolean isStarted() {
        return started;
    }
}
