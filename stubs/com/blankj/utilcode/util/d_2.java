// Stand-in for d_2 of a renamed build of blankj utilcode (its app-info helpers).
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class d_2 {

    private d_2() {
    }

    /** The app's package name. */
    public static String a() {
        return Utils.app().getPackageName();
    }

    /** The app's version code. */
    public static int b() {
        return info().versionCode;
    }

    /** The app's version name. */
    public static String d() {
        return info().versionName;
    }

    private static PackageInfo info() {
        Application app = Utils.app();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
