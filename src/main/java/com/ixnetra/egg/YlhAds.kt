/*
 * Starts the ad SDK once and lets callers defer work until its asynchronous start succeeds. init
 * sets the channel, initializes without starting, then calls start. The success callback sets
 * started and runs every block queued through whenStarted. If start fails or init throws, started
 * stays false and queued blocks are never run.
 */
package com.ixnetra.egg

import android.content.Context
import android.util.Log
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting

/**
 * 腾讯优量汇 SDK 初始化与全局状态。[init] 幂等。
 */
object YlhAds {
    private const val TAG = "YlhAds"

    /** 优量汇应用 ID。 */
    const val APP_ID = "YOUR_YLH_APP_ID"

    /** 激励视频广告位 ID。 */
    const val POS_ID = "YOUR_YLH_POS_ID"

    /** 渠道 ID（其他渠道）。 */
    const val CHANNEL_OTHER = 999

    /**
     * Set before any SDK call, so a second init returns at once even if the first one threw.
     */
    private var initCalled = false

    /** SDK start() 已成功回调。 */
    @Volatile var started: Boolean = false
        private set

    /** 等待 SDK start() 完成的回调队列。 */
    private val startedWaiters = mutableListOf<() -> Unit>()

    /**
     * 初始化 SDK 并触发异步 start()。重复调用安全。渠道固定为 OTHER。
     */
    fun init(appContext: Context) {
        if (initCalled) return
        initCalled = true
        try {
            GlobalSetting.setChannel(CHANNEL_OTHER)
            GDTAdSdk.initWithoutStart(appContext, APP_ID)
            GDTAdSdk.start(object : GDTAdSdk.OnStartListener {
                override fun onStartSuccess() {
                    Log.i(TAG, "优量汇 SDK start 成功，可以开始拉广告")
                    // Set before the list is drained, so a whenStarted call made after this point
                    // runs its block directly instead of adding it to a list that has already been
                    // emptied.
                    started = true
                    val waiters: List<() -> Unit>
                    // The list is copied and cleared under the lock, and the blocks then run
                    // outside it, so whenStarted calls from other threads are not held up while
                    // they run.
                    synchronized(startedWaiters) {
                        waiters = startedWaiters.toList()
                        startedWaiters.clear()
                    }
                    waiters.forEach { it() }
                }
                override fun onStartFailed(e: Exception?) {
                    Log.w(TAG, "优量汇 SDK start 失败：${e?.message}")
                }
            })
        } catch (t: Throwable) {
            Log.w(TAG, "优量汇 SDK 初始化异常：${t.message}")
        }
    }

    /** SDK 已 start() 则立即执行；否则先加入队列、start 成功回调里再统一跑。 */
    fun whenStarted(block: () -> Unit) {
        if (started) { block(); return }
        synchronized(startedWaiters) {
            // Checks again under the lock because start may have succeeded after the first check.
            // Without this, a block could be queued after the drain and never run.
            if (started) block() else startedWaiters.add(block)
        }
    }

}
