/* Stand-in for the Alibaba cloud push service: a device id that stays the same for this run. */
package com.alibaba.sdk.android.push;

import java.util.UUID;

public class CloudPushService {
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");

    public String getDeviceId() {
        return deviceId;
    }
}
