package com.elnerel.jinxiang.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DataUtil {

    /**
     * True when a value read from the server is absent: null, empty or the text "null".
     */
    public static boolean netDataIsEmpty(String data) {
        return data == null || data.trim().length() == 0 || "null".equals(data);
    }

    /**
     * A price with two decimals, e.g. 12.5 gives "12.50".
     */
    public static String formatDouble(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * The length of the longest text in the list.
     */
    public static int getArraMaxLen(ArrayList<String> data) {
        int max = 0;
        for (String s : data) {
            if (s != null && s.length() > max) {
                max = s.length();
            }
        }
        return max;
    }

    /**
     * Columns for a grid of chips whose longest text has the given length: longer texts get fewer
     * columns.
     */
    public static int getGridNumColumns(int maxLen) {
        if (maxLen <= 3) {
            return 4;
        } else if (maxLen <= 6) {
            return 3;
        } else if (maxLen <= 10) {
            return 2;
        }
        return 1;
    }
}
