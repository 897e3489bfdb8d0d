/*
 * Builds one vertical screen in code, then runs three asynchronous TapTap calls in a chain. Each
 * callback starts the next call only when its own step succeeded, so a failure leaves the status
 * at the step that failed. Every answer is recorded in the shared TapSdkState object before
 * showState redraws from that object alone. The video button defers playback through
 * YlhAds.whenStarted, and each ad event is appended to a list that is redrawn as an arrow chain.
 */
package com.ixnetra.egg

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.taptap.sdk.TapSdk

/**
 * SDK 加载页：同意隐私政策后进入。启动广告 SDK，依次完成 TapTap 初始化、登录、合规认证，
 * 每一步的结果写进 [TapSdkState] 并显示出来；提供激励视频入口。
 */
class SdkLoadActivity : AppCompatActivity() {

    private lateinit var stateText: TextView
    private lateinit var eventText: TextView
    private lateinit var video: YlhRewardedVideo
    /**
     * Never cleared while the activity lives, so a second playback adds its events after the first
     * run's in one chain.
     */
    private val events = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Consent may have been given in this launch, after EggApp skipped the ads; init is idempotent.
        YlhAds.init(applicationContext)
        // The callback writes eventText, which buildUi assigns in this same onCreate; events come
        // only after show(), and show() is reachable only from the button, so the view exists by
        // then.
        video = YlhRewardedVideo(this) { event ->
            events += event
            eventText.text = "广告事件：" + events.joinToString(" → ")
        }
        // Must come before loadTapSdk: showState writes stateText, which buildUi assigns, and
        // reading it earlier throws UninitializedPropertyAccessException.
        setContentView(buildUi())
        loadTapSdk()
    }

    override fun onDestroy() {
        // Released before super.onDestroy so that no later ad event reaches this destroyed page.
        video.release()
        super.onDestroy()
    }

    private fun dp(v: Int) = ThemedUi.dp(this, v)

    private fun buildUi(): View {
        val c = this
        stateText = ThemedUi.text(c, "", 14f).apply {
            gravity = Gravity.START
            background = ThemedUi.rounded(c, ThemedUi.CARD, 16)
            setPadding(dp(16), dp(12), dp(16), dp(12))
            setLineSpacing(dp(4).toFloat(), 1f)
        }
        eventText = ThemedUi.text(c, "广告事件：（尚未播放）", 12f, color = ThemedUi.MUTED)
        val videoBtn = ThemedUi.pill(c, "🎬 看激励视频", primary = true) {
            // If ads have not started yet, show is held until start; if they already have,
            // YlhAdsTest shows that the block runs at once.
            YlhAds.whenStarted { video.show() }
        }
        return LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(ThemedUi.BG)
            setPadding(dp(20), dp(28), dp(20), dp(24))
            addView(ThemedUi.text(c, "🥚", 44f))
            addView(ThemedUi.text(c, "正在准备鸡场", 20f, bold = true))
            addView(stateText, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(16) })
            addView(videoBtn, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(20) })
            addView(eventText, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dp(10) })
        }
    }

    /** init → login → compliance; each answer is written to [TapSdkState] as it arrives. */
    private fun loadTapSdk() {
        // Set before init because TapSdk answers later on the main looper, so the first screen
        // shows this status instead of an empty one.
        TapSdkState.status = "initializing"
        showState()
        TapSdk.init(applicationContext, TAP_CLIENT_ID) { _, initError ->
            TapSdkState.ready = initError == null
            TapSdkState.status = initError?.let { "init_failed: $it" } ?: "logging_in"
            showState()
            // On an init error, login and compliance never run and the status stays at
            // init_failed.
            if (initError != null) return@init
            TapSdk.login { player, loginError ->
                TapSdkState.loggedIn = player != null
                TapSdkState.openId = player?.openId
                TapSdkState.nickname = player?.nickname
                TapSdkState.status = loginError?.let { "login_failed: $it" } ?: "checking_compliance"
                showState()
                // The stop depends on player, not on loginError, so compliance runs only when
                // there is a player to check.
                if (player == null) return@login
                // TapSdk returns COMPLIANCE_OK only when this id matches the signed-in player and
                // COMPLIANCE_REFUSED (1) otherwise; code 1 gives compliance_refused and the text
                // 未通过（代码 1）.
                TapSdk.checkCompliance(player.openId) { code, _ ->
                    TapSdkState.complianceCode = code
                    TapSdkState.complianceOk = code == TapSdk.COMPLIANCE_OK
                    TapSdkState.status = if (TapSdkState.complianceOk) "ready" else "compliance_refused"
                    showState()
                }
            }
        }
    }

    private fun showState() {
        val s = TapSdkState
        // Branch order matters: complianceOk wins first, a negative code is shown as still
        // waiting, and any other code is shown as refused with its number.
        val compliance = when {
            s.complianceOk -> "通过"
            s.complianceCode < 0 -> "等待中"
            else -> "未通过（代码 ${s.complianceCode}）"
        }
        stateText.text = "TapTap 状态：${s.status}\n玩家：${s.nickname ?: "未登录"}\n合规认证：$compliance"
    }

    companion object {
        /** TapTap 开发者中心的 Client ID。 */
        const val TAP_CLIENT_ID = "YOUR_TAP_CLIENT_ID"
    }
}
