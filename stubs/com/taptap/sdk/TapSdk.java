/*
 * Stand-in for the TapTap SDK, a sign-in and compliance service that no registry serves: only the
 * calls SdkLoadActivity makes. It answers later on the main thread, as the service would. Login
 * gives the local player of this install, whose open id it keeps in its own preferences; the
 * compliance check passes the signed-in player. No network.
 */
package com.taptap.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public final class TapSdk {
    /** Compliance code: the player may play. */
    public static final int COMPLIANCE_OK = 0;
    /** Compliance code: the player asked about is not the one signed in. */
    public static final int COMPLIANCE_REFUSED = 1;

    /** One answer: result, or null with the error. */
    public interface Callback<T> {
        void onResult(T result, String error);
    }

    public static final class Player {
        public final String openId;
        public final String nickname;

        Player(String openId) {
            this.openId = openId;
            this.nickname = "鸡场主" + openId.substring(0, 4);
        }
    }

    private static volatile Context context;
    private static volatile Player player;

    private TapSdk() {
    }

    public static void init(Context context, String clientId, Callback<Boolean> callback) {
        boolean ok = clientId != null && !clientId.isEmpty();
        if (ok) {
            TapSdk.context = context.getApplicationContext();
        }
        answer(() -> callback.onResult(ok, ok ? null : "缺少 clientId"));
    }

    public static void login(Callback<Player> callback) {
        Context c = context;
        if (c == null) {
            answer(() -> callback.onResult(null, "SDK 未初始化"));
            return;
        }
        SharedPreferences prefs = c.getSharedPreferences("tap_sdk_stub", Context.MODE_PRIVATE);
        String openId = prefs.getString("open_id", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("open_id", openId).apply();
        }
        Player signedIn = new Player(openId);
        player = signedIn;
        answer(() -> callback.onResult(signedIn, null));
    }

    public static void checkCompliance(String openId, Callback<Integer> callback) {
        Player p = player;
        int code = p != null && p.openId.equals(openId) ? COMPLIANCE_OK : COMPLIANCE_REFUSED;
        answer(() -> callback.onResult(code, null));
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
