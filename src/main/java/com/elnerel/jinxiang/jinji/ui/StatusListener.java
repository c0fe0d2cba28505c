/*
 * Callback contract that takes a status code and returns an int.
 */
package com.elnerel.jinxiang.jinji.ui;

public interface StatusListener {
    int notifyStatus(final int status);

}
