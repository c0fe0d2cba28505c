/* Stand-in for the Baidu location client (a device this host lacks). It reports no fix (a
 * criteria exception) unless the system property "location.fix" gives one as "latitude,longitude". */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public boolean requestHotSpotState() {
        return false;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Delivers exactly one fix, synchronously inside start, and ignores the option's scan span.
     * Baidu's client locates asynchronously and repeats at that span.
     */
    public void start() {
        started = true;
        String fix = System.getProperty("location.fix");
        BDLocation location;
        if (fix != null && fix.contains(",")) {
            String[] parts = fix.split(",");
            location = new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } else {
            location = new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324);
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            if (started) {
                listener.onReceiveLocation(location);
            }
        }
    }

    public void stop() {
        started = false;
    }
}
