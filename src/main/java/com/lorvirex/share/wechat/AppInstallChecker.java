/*
 * Reports whether a given package is installed by scanning the device's installed-package list,
 * with a public entry point fixed to the WeChat package name.
 */
package com.lorvirex.share.wechat;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lorvirex.common.util.Util;

import java.util.List;

public class AppInstallChecker {
    private static boolean isAppInstalled(Context context, String packageName) {
        List<PackageInfo> installed_packages;

        installed_packages = context.getPackageManager().getInstalledPackages(0);
        if (!Util.isNotEmpty(installed_packages))
            return false;

        for (PackageInfo installed_package : installed_packages) {

            // The match is exact and case-sensitive, and the scan stops at the first hit, so
            // duplicate entries don't matter.
            if (installed_package.applicationInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }
}
