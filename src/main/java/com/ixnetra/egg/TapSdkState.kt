/*
 * Holds process-wide TapTap SDK status fields. Each field is @Volatile, so a write on one thread
 * is visible to reads on other threads.
 */
package com.ixnetra.egg

/**
 * TapTap SDK 当前运行状态的快照。
 */
object TapSdkState {
    @Volatile var ready: Boolean = false
    @Volatile var complianceOk: Boolean = false
    @Volatile var complianceCode: Int = -1
    @Volatile var status: String = "not_initialized"
    @Volatile var loggedIn: Boolean = false
    @Volatile var openId: String? = null
    @Volatile var nickname: String? = null
}
