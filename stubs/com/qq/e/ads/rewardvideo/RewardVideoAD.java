/*
 * Stand-in for the Tencent ad SDK's (优量汇) rewarded video, an ad service that no registry
 * serves: only the members YlhRewardedVideo calls. It loads once the SDK has started and "plays"
 * the video by answering its callbacks in order, later on the main thread; it shows no screen and
 * uses no network.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import java.util.HashMap;

public class RewardVideoAD {
    /** Error code of a load asked for before the SDK started. */
    public static final int ERROR_NOT_STARTED = 2003;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;
    private volatile boolean loaded;
    private volatile boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        boolean started = GDTAdSdk.isStarted();
        main.post(() -> {
            if (!started) {
                listener.onError(new AdError(ERROR_NOT_STARTED, "SDK 未启动，无法加载广告"));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean isValid() {
        return loaded;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        shown = true;
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward(new HashMap<>());
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
