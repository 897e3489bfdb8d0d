/*
 * Gates first launch behind an in-app privacy notice. onCreate reads a boolean from a private
 * preferences file, and if it is set, forwards straight to SdkLoadActivity without building any
 * views. Otherwise the whole screen is built in code: a header, a weighted scrolling card with the
 * notice text, and a row of two buttons. Agreeing writes the flag before navigating. Declining
 * opens an overlay drawn into the activity's content frame rather than a system dialog, and only
 * its quit button leaves the app.
 */
package com.ixnetra.egg

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * 隐私政策页（内联）——首次启动时可滚动阅读，"同意"后
 * 把标记写进私有偏好、进入 SdkLoadActivity；之后再启动直接跳过本页。
 */
class PrivacyActivity : AppCompatActivity() {

    /**
     * Lazy, so the preferences are fetched only once the activity has a context, on first use in
     * onCreate. Both the read there and the write on agreeing share this one instance.
     */
    private val prefs by lazy { getSharedPreferences(PREFS_SHELL, MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContentView, so returning users never get the layout. The return
        // keeps a finishing activity from building UI after goSdk.
        if (prefs.getBoolean(KEY_PRIVACY_AGREED, false)) {
            goSdk()
            return
        }
        setContentView(buildUi())
    }

    private fun dp(v: Int): Int = ThemedUi.dp(this, v)

    private fun buildUi(): View {
        val c = this
        val icon = ThemedUi.text(c, "🐔", 52f)
        val title = ThemedUi.text(c, "蛋业大亨：鸡蛋仙人的养成日记", 24f, true)
        val hint = ThemedUi.text(c, "🥚 隐私政策与用户协议", 13f, color = ThemedUi.MUTED)

        val body = TextView(c).apply {
            text = PRIVACY_TEXT
            textSize = 13f
            setTextColor(ThemedUi.TEXT)
            // Adds 3 dp of extra spacing on top of the normal line height (multiplier 1.0) for the
            // long body text.
            setLineSpacing(dp(3).toFloat(), 1.0f)
        }
        val scroll = ScrollView(c).apply {
            addView(body)
            clipToOutline = false
        }
        // Declining writes nothing, so the flag stays false and this page appears again on the
        // next launch.
        val disagreeBtn = ThemedUi.pill(c, "不同意", primary = false) { showDisagreeDialog() }
        val agreeBtn = ThemedUi.pill(c, "🥚 同意并开始养鸡", primary = true) {
            // The flag is stored before navigating. apply updates the in-memory preferences at
            // once and saves to disk in the background, so the tap is not blocked.
            prefs.edit().putBoolean(KEY_PRIVACY_AGREED, true).apply()
            goSdk()
        }
        val btnRow = LinearLayout(c).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setPadding(0, dp(14), 0, dp(4))
            addView(disagreeBtn)
            addView(
                agreeBtn,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { marginStart = dp(12) }
            )
        }
        val card = FrameLayout(c).apply {
            background = ThemedUi.rounded(c, ThemedUi.CARD, 16)
            setPadding(dp(14), dp(6), dp(14), dp(10))
            addView(scroll, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }
        return LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ThemedUi.BG)
            setPadding(dp(20), dp(24), dp(20), dp(20))
            addView(icon)
            addView(title, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(4) })
            addView(hint, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(2) })
            // Zero height with weight 1 makes the card take whatever vertical space the header and
            // button row leave. The scroll view then scrolls inside it while the buttons stay on
            // screen.
            addView(card, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
            ).apply { topMargin = dp(16) })
            addView(btnRow)
        }
    }

    /**
     * 「不同意」二次确认：应用内自绘弹窗（全屏半透明遮罩 + 白色圆角卡片）。
     * 用户点遮罩或「再想想」关闭；只有点「确定退出」才退出应用。
     */
    private fun showDisagreeDialog() {
        // The overlay goes into the activity's content frame, so it stacks on top of the layout
        // set in onCreate. If the frame cannot be found, nothing is shown.
        val root = findViewById<ViewGroup>(android.R.id.content) ?: return
        // Declared before the views because dismiss, and through it the overlay's own click
        // listener, refer to it. It is assigned only at the end, after the card is built.
        var overlay: FrameLayout? = null
        val dismiss = { overlay?.let { root.removeView(it) } }
        val c = this

        val icon = ThemedUi.text(c, "🐔", 40f)
        val title = ThemedUi.text(c, "真的要离开吗？", 17f, true)
        val msg = ThemedUi.text(c, "同意隐私政策后才能游玩《蛋业大亨：鸡蛋仙人的养成日记》哦\n确认要退出吗？", 13f, color = ThemedUi.MUTED)

        val keepBtn = ThemedUi.pill(c, "再想想", primary = true) { dismiss() }
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity, so the user leaves without agreeing.
        val quitBtn = ThemedUi.pill(c, "确定退出", primary = true, bgOverride = ThemedUi.ACCENT_DEEP) { finishAffinity() }
        val btnRow = LinearLayout(c).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            addView(keepBtn)
            addView(quitBtn, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { marginStart = dp(12) })
        }
        val card = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = ThemedUi.rounded(c, ThemedUi.CARD, 20)
            setPadding(dp(24), dp(26), dp(24), dp(24))
            addView(icon)
            addView(title, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(10) })
            addView(msg, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(8) })
            addView(btnRow, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(20) })
        }
        overlay = FrameLayout(c).apply {
            // Translucent black ARGB scrim. Because the overlay has a click listener and fills the
            // frame, it also takes taps meant for the page beneath, including the disagree button,
            // so a second overlay cannot be stacked while one is open.
            setBackgroundColor(0x66000000)
            addView(card, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ))
            setOnClickListener { dismiss() }           // 点遮罩 = 再想想
        }
        // This works because setting a click listener, even null, marks the card clickable, so the
        // card consumes the touch itself.
        card.setOnClickListener(null)                  // 吞掉卡片区域点击，不穿透关闭
        root.addView(
            overlay,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    private fun goSdk() {
        // Finishing here removes this page from the back stack, so Back from SdkLoadActivity does
        // not return to it.
        startActivity(Intent(this, SdkLoadActivity::class.java))
        finish()
    }

    companion object {
        /**
         * Renaming the file or the key would make existing installs read false and show the notice
         * again.
         */
        private const val PREFS_SHELL = "shell"
        private const val KEY_PRIVACY_AGREED = "privacy_agreed"

        /**
         * The notice lines have no leading spaces, so trimIndent only drops the blank first line
         * and the whitespace-only closing line.
         */
        private val PRIVACY_TEXT = """
《蛋业大亨：鸡蛋仙人的养成日记》隐私政策

生效/最后修改时间：2026年10月2日
运营单位：示例游戏工作室

我们十分重视您的隐私和个人数据保护。使用本游戏前，请仔细阅读本隐私政策，点击「同意」并开始使用本游戏即视为您已理解并同意本政策全部条款。
本游戏为单机游戏，无服务器，除集成第三方 SDK 外，游戏本身不收集、不上传任何个人信息，游戏存档仅保存在您的本地设备中。本应用尊重并保护用户隐私权，仅会按本政策规定使用和披露您的个人信息，除非获得您的明确许可，否则不会向无关第三方提供。

一、适用范围
通过 TapTap 平台登录时获取的账号相关信息；使用第三方 SDK 服务时自动记录的设备标识符、网络信息等（详见本政策第十条《三方 SDK 使用清单》）。

二、信息使用
我们不会向无关第三方出售、出租、分享您的个人信息；仅在为您提供服务的前提下，与合作方共享必要信息（服务结束后禁止其访问）。

三、信息披露
仅在获得您同意、法律要求、解决权利纠纷等法定或约定情形下，才会披露您的个人信息。

四、数据存储
本游戏为单机游戏、无服务器，您的游戏存档仅保存在本地设备的应用私有目录中，不会上传至任何服务器；第三方 SDK 收集的信息由相应 SDK 依据其自身隐私政策处理。

五、账号安全
本游戏通过 TapTap 平台 SDK 进行登录认证，您无需在本游戏中注册独立账号。您的 TapTap 账号安全由 TapTap 平台保障，我们不会收集或存储您的登录密码。但网络环境不存在"绝对安全"，请妥善保管您的 TapTap 账号信息。

六、IP 地址收集
本游戏本身无服务器，不主动收集您的 IP 地址。TapTap SDK 在登录、合规认证等服务场景下可能收集必要的网络信息，详情见本政策第十条 SDK 清单。

七、权限用途说明
本游戏仅申请以下权限：
1. 获取网络状态：访问设备网络连接状态，判断网络是否可用，保障 TapTap 登录与合规认证正常进行。
2. 访问网络：连接互联网，用于 TapTap SDK 登录、合规认证、成就同步等服务。

八、知识产权
本游戏为单机游戏，不提供用户上传、发布内容的功能。游戏内全部素材、文案与代码的著作权归开发者所有，未经许可不得复制、传播或用于商业用途。

九、数据收集与使用
本游戏为单机游戏、无服务器，游戏进度等数据仅保存在本地设备，不会上传。除第三方 SDK 依据其自身隐私政策收集的信息外，游戏本身不收集、不使用、不上传任何个人信息。

十、三方 SDK 使用清单
本游戏集成的第三方 SDK 信息如下，均依据各自隐私政策收集、处理信息：

TapSDK — 更新唤起、登录、合规认证、成就系统、数据分析
运营方：易玩（上海）网络科技｜收集信息：设备标识符、传感器信息
隐私政策：https://developer.taptap.cn/docs/sdk/start/agreement/

腾讯营销联盟SDK — 广告投放、广告归因、广告监测和广告效果优化
运营方：深圳市腾讯计算机系统有限公司｜收集信息：位置信息、设备信息（设备制造商/型号/操作系统版本等）、设备标识符（Android ID、OAID、IDFA 等）、应用信息（宿主应用包名、版本号）、广告数据（点击、转化数据等）
隐私政策：https://ylh.qq.com/help_detail.html?cid=2005&pid=5983
其他说明：实现 SDK 功能所需权限为访问粗略位置、读取开放匿名设备标识符；本应用未主动申请这些权限，SDK 在无这些权限时可正常工作

穿山甲广告SDK — 广告投放、反作弊、统计分析
运营方：北京巨量引擎网络科技｜收集信息：设备标识符、MAC、IP、位置、传感器、设备信息等
隐私政策：https://www.pangle.cn/privacy

腾讯优量汇SDK — 广告投放、反作弊、统计分析
运营方：深圳市腾讯计算机系统｜收集信息：设备标识符、MAC、IP、位置、传感器、设备信息等
隐私政策：https://e.qq.com/dev/help_detail.html?cid=2005&pid=5983
其他说明：可能频繁关联/自启动

MSA移动安全联盟SDK — 风控、Bug修复
运营方：深圳市腾讯计算机系统｜收集信息：设备型号、类型、OAID
隐私政策：https://www.msa-alliance.cn/col.jsp?id=122

Android_CN_OAID SDK — 统计用户使用情况
运营方：开源SDK｜收集信息：IMEI、Android ID、OAID等
隐私政策：https://github.com/githubhaohao/Android_CN_OAID

rxjava响应式编程库 — 提升开发效率
运营方：ReactiveX｜收集信息：应用列表、Android ID、IP、OAID

十一、法律责任与免责
我们尽力保护您的隐私，但无法提供绝对保证。
我们可根据需要调整游戏功能，有权修改或中断服务（无需通知）。
因使用或无法使用本游戏产生的损失，我们及合作方不承担责任。
技术故障等不可抗力导致服务异常，我们会尽快修复，但不承担用户损失。

十二、未成年人保护
我们重视对未成年人个人信息的保护。如您是未成年人，请在法定监护人的陪同下阅读本隐私政策。本游戏已接入国家防沉迷系统，未满 18 周岁的用户将受到防沉迷措施的限制，包括但不限于游戏时长限制、游戏时段限制等。

十三、政策更新
我们保留更新本政策的权利，最新版本将发布于此；重大变更会通过应用内通知等方式告知您。

十四、联系方式
电子邮箱：privacy@studio.example
如您对本隐私政策有任何疑问、意见或建议，请通过上述方式与我们联系。
        """.trimIndent()
    }
}
