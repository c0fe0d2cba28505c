package com.elnerel.jinxiang.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the resources the app ships in its assets to where the screens read them: the login
 * video to the video folder and the region database (ADDRESS) to the databases folder.
 */
public class ResourceMgr {
    static final String VIDEO = "login.mp4";
    static final String REGIONS = "ADDRESS";
    private final Context context;

    public ResourceMgr(Context context) {
        this.context = context;
    }

    public void loadResource() {
        copyVideo();
        File db = context.getDatabasePath(REGIONS);
        db.getParentFile().mkdirs();
        if (copyAsset(REGIONS, db)) {
            context.getSharedPreferences("resource", Context.MODE_PRIVATE).edit().putBoolean(REGIONS, true).apply();
        }
    }

    /**
     * True once loadResource has put the region database in place.
     */
    public boolean hasPList() {
        return context.getSharedPreferences("resource", Context.MODE_PRIVATE).getBoolean(REGIONS, false);
    }

    public void copyVideo() {
        File video = new File(getVideoPath());
        if (!video.exists()) {
            File tmp = new File(getVideoPath() + ".tmp");
            if (copyAsset(VIDEO, tmp)) {
                tmp.renameTo(video);
            }
        }
    }

    public String getVideoPath() {
        return SDUtil.getVideoDirPath() + VIDEO;
    }

    private boolean copyAsset(String name, File target) {
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
