/*
 * Stand-in for the Tencent ad SDK's (优量汇) global settings, an ad service that no registry
 * serves: only the channel that YlhAds sets.
 */
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
    private static volatile int channel;

    private GlobalSetting() {
    }

    public static void setChannel(int channel) {
        GlobalSetting.channel = channel;
    }
}
