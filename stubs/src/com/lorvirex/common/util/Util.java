/* Stand-in for the marketing SDK's list helper. */
package com.lorvirex.common.util;

import java.util.List;

public class Util {
    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
