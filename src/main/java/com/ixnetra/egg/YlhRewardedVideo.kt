/*
 * Drives one rewarded video ad at a time. show either plays a loaded ad that has not been shown
 * yet, or starts a load and sets showOnLoad so that onADLoad calls show again. Every ad event is
 * forwarded to onEvent as one of the EV_ strings. The fields ad, loading, loadStartedAt and
 * showOnLoad are shared between show, startLoad and the listener callbacks, and dropInstance
 * resets the first three after an error, a close or a stuck load. Load, cached and error callbacks
 * from a replaced instance are recognized by identity and ignored.
 */
package com.ixnetra.egg

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

/**
 * 优量汇激励视频单次加载/展示生命周期管理。
 *
 * - 有可展示素材则直接展示；否则发起加载，用 [showOnLoad] 在 onADLoad 后展示。
 * - 错误或关闭后丢弃实例；加载超过 30 秒未回调视为假死，下一次 [show] 会重建。
 * - release() 后 [show] 不再生效。
 */
class YlhRewardedVideo(
    private val activity: Activity,
    private val onEvent: (String) -> Unit
) {
    private var ad: RewardVideoAD? = null
    private var loading = false
    private var loadStartedAt = 0L
    private var showOnLoad = false
    private var released = false

    fun show() {
        if (released) return

        // 已有可展示素材 → 直接展示
        ad?.let { a ->
            if (a.isValid && !a.hasShown()) {
                try {
                    a.showAD()
                } catch (t: Throwable) {
                    Log.w(TAG, "showAD 异常：${t.message}")
                    dropInstance()
                    onEvent(EV_ERROR)
                }
                return
            }
        }
        // 没有在加载中 → 丢弃无效素材，现场重拉
        if (!loading) {
            Log.i(TAG, "show：无可用素材（ad=${ad != null} shown=${ad?.hasShown()}），现场拉取")
            dropInstance()
        } else if (isStuck()) {
            // 上一条请求过久无回调视为僵死，丢弃本次重拉
            Log.w(TAG, "show：上一条请求超过 ${STALE_MS}ms 无回调，丢弃重拉")
            dropInstance()
        }

        // 标记 onADLoad 后立刻展示，并启动本次加载
        showOnLoad = true
        startLoad()
        // ad is null here only when the constructor threw or loadAD threw and dropped the new
        // instance.
        if (ad == null) {
            // 构造或加载失败：无法展示，通知调用方
            showOnLoad = false
            onEvent(EV_NOT_READY)
        }
        // 异步回调触发 onEvent("loaded") → 若 showOnLoad=true 在 listener 里会立刻调用 show() 真正展示
    }

    private fun startLoad() {
        if (released || ad != null) return
        // The listener is created before the instance exists, so it reads owner lazily through the
        // lambda; owner is assigned right after construction.
        var owner: RewardVideoAD? = null
        val instance = try {
            RewardVideoAD(
                activity, YlhAds.POS_ID, listenerFor { owner },
                true,
            )
        } catch (t: Throwable) {
            Log.w(TAG, "RewardVideoAD 构造异常：${t.message}")
            return
        }
        owner = instance
        ad = instance
        loading = true
        // elapsedRealtime is monotonic, so the stuck check in isStuck is unaffected by changes to
        // the wall clock.
        loadStartedAt = SystemClock.elapsedRealtime()
        try {
            instance.loadAD()
        } catch (t: Throwable) {
            Log.w(TAG, "loadAD 异常：${t.message}")
            dropInstance()
        }
    }

    /**
     * Example: a load started at 100000 ms elapsed time. At 130001 ms the difference of 30001
     * exceeds STALE_MS, so show drops the load and starts again.
     */
    private fun isStuck(): Boolean =
        loading && SystemClock.elapsedRealtime() - loadStartedAt > STALE_MS

    private fun dropInstance() {
        ad = null
        loading = false
        loadStartedAt = 0L
    }

    /**
     * After this, show returns at once and startLoad refuses to build an ad. Load and error
     * callbacks from the old instance are ignored because ad is null.
     */
    fun release() {
        released = true
        showOnLoad = false
        ad = null
        loading = false
    }

    /**
     * Each instance gets its own listener: a dropped (stale) instance that loads or fails late is
     * not the current ad, and acting on it would drop or reload the current one.
     */
    private fun listenerFor(owner: () -> RewardVideoAD?): RewardVideoADListener = object : RewardVideoADListener {
        override fun onADLoad() {
            // Ignores a late load from an instance that show has already dropped as stuck or
            // invalid.
            if (owner() !== ad) return
            loading = false
            onEvent(EV_LOADED)
            if (showOnLoad) {
                // Cleared before calling show, so show finds this ad valid and unshown and calls
                // showAD instead of starting another load.
                showOnLoad = false
                show()
            }
        }
        override fun onVideoCached() { if (owner() === ad) onEvent(EV_CACHED) }
        override fun onADShow() { onEvent(EV_SHOW) }
        override fun onReward(map: MutableMap<String, Any>?) { onEvent(EV_REWARD) }
        override fun onVideoComplete() {}
        // Not filtered by owner: any close clears showOnLoad and drops whatever instance is
        // current, so the next show loads a new ad.
        override fun onADClose() { showOnLoad = false; onEvent(EV_CLOSE); dropInstance() }
        override fun onADClick() {}
        override fun onError(error: AdError?) {
            if (owner() !== ad) return
            Log.w(TAG, "广告错误 code=${error?.errorCode} msg=${error?.errorMsg}")
            showOnLoad = false
            dropInstance()
            onEvent(EV_ERROR)
        }
        override fun onADExpose() {}
    }

    companion object {
        /**
         * Uses the same log tag as YlhAds.
         */
        private const val TAG = "YlhAds"
        private const val STALE_MS = 30_000L

        /** 加载或展示出错。 */
        const val EV_ERROR = "error"
        /** 无法发起加载。 */
        const val EV_NOT_READY = "not_ready"
        /** 已加载完成。 */
        const val EV_LOADED = "loaded"
        const val EV_CACHED = "cached"
        const val EV_SHOW = "show"
        const val EV_REWARD = "reward"
        const val EV_CLOSE = "close"
    }
}
