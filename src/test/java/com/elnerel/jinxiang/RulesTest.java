/*
 * Plain JUnit tests, without Robolectric, of two helpers: parsing a payment result string and
 * converting BD-09 coordinates to WGS-84.
 */
package com.elnerel.jinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnerel.jinxiang.common.ali.util.PayResult;
import com.elnerel.jinxiang.jinji.Util.JZLocationConverter;

import org.junit.Test;

/** Rules the jobs rest on: the Alipay result the pay screens read, and the store navigation's coordinates. */
public class RulesTest {

    @Test
    public void alipayResultGivesItsStatusAndResult() {
        // Each value is read from between its key's braces. An empty input leaves the status null.
        PayResult result = new PayResult("resultStatus={9000};memo={支付成功};result={out_trade_no=\"77\"&success=\"true\"}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("out_trade_no=\"77\"&success=\"true\"", result.getResult());
        assertNull(new PayResult("").getResultStatus());
    }

    @Test
    public void baiduStoreCoordinatesBecomeWgs84() {
        // The 0.002 degree tolerance lets an approximate conversion pass.
        JZLocationConverter.LatLng wgs = JZLocationConverter.bd09ToWgs84(new JZLocationConverter.LatLng(39.915, 116.404));
        assertEquals(39.907, wgs.getLatitude(), 0.002);
        assertEquals(116.391, wgs.getLongitude(), 0.002);
    }
}
