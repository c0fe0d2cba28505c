package com.elnerel.jinxiang.common.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage, each created on first use and ending with "/".
 */
public class SDUtil {

    private static String dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "jinxiang/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getAvatarDirPath() {
        return dir("avatar");
    }

    public static String getVideoDirPath() {
        return dir("video");
    }

    public static String getShareDirPath() {
        return dir("share");
    }
}
