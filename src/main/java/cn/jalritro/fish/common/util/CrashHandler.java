/*
 * Places itself in front of the default uncaught-exception handler that was set when the singleton
 * was first created, then logs each crash and passes it on, so normal crash handling still runs.
 */
package cn.jalritro.fish.common.util;

import android.util.Log;

/**
 * Logs an uncaught exception before the default handler ends the process. Getting the instance
 * installs it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // The handler is read before it is replaced, so this object never delegates to itself; if
        // none was set, the crash is only logged.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
