/*
 * Replaces the process-wide uncaught-exception handler with a singleton that logs a crash's app
 * version and full stack trace and then ends the process. init records the handler that was
 * installed before it.
 */
package app.crash;

import android.os.Build;
import android.os.Process;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThrowableUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads.
     */
    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    private CrashHandler() {
    }

    /**
     * 记录崩溃信息，异常为空时返回 false
     */
    private boolean handleException(Throwable ex){
        if(ex == null){
            return false;
        }
        LogUtils.i("----------Crash begin----------");
        LogUtils.i("App Version:"+AppUtils.getAppVersionName());
        LogUtils.i(ThrowableUtils.getFullStackTrace(ex));
        LogUtils.i("----------Crash end----------");
        return true;
    }

    /**
     * 初始化，注册为默认的异常处理器
     */
    public void init(){
        // 获取系统默认的异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // 将当前实例设为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException fails only for a null throwable, so the earlier handler runs only then,
        // and only if init found one; every logged crash ends in the kill below.
        if(!handleException(ex) && null != defaultHandler){
            //调用默认的处理方法
            defaultHandler.uncaughtException(thread, ex);
            return;
        }

        // The process is killed first, so the later calls run only if killProcess returns.
        Process.killProcess(Process.myPid());
        System.exit(0);
        System.gc();
    }
}
