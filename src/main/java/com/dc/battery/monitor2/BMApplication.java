package com.dc.battery.monitor2;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.io.File;

import app.crash.CrashHandler;

/**
 * The application: holds the app context and the folders for logs and downloaded files.
 */
public class BMApplication extends Application {

    public static Context appContext;
    /** Folder of the log files, without a trailing separator. */
    public static String logPath;
    /** Folder of downloaded files, ending in a separator. */
    public static String filePath;

    @Override
    public void onCreate() {
        super.onCreate();
        // These statics are set only once onCreate has run.
        appContext = getApplicationContext();
        Utils.init(this);
        CrashHandler.getInstance().init();
        // getExternalFilesDir gives null without external storage, so the internal files folder is
        // used instead.
        File base = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        File logs = new File(base, "logs");
        File files = new File(base, "files");
        // mkdirs returns false for an existing folder. The result is ignored, so that case is
        // fine.
        logs.mkdirs();
        files.mkdirs();
        // Callers append a name to logPath directly, so the name must supply the separator.
        logPath = logs.getAbsolutePath();
        filePath = files.getAbsolutePath() + File.separator;
    }
}
