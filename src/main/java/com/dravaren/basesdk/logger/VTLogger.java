package com.dravaren.basesdk.logger;

import android.util.Log;

/**
 * Logger that prefixes each line with the app id and the caller's file and line. Nothing is logged
 * unless it is debuggable, and then only levels at or above the set level (android.util.Log
 * priorities, e.g. 5 = WARN).
 */
public class VTLogger {
    private final boolean debuggable;
    private final int logLevel;
    private final String appId;

    private VTLogger(Builder builder) {
        debuggable = builder.debuggable;
        logLevel = builder.logLevel;
        appId = builder.appId;
    }

    /**
     * The caller of the method that calls this one, e.g. the caller of a LogUtils.d wrapper.
     */
    public static StackTraceElement getCallerStackTraceElement() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > 2 ? trace[2] : null;
    }

    public void v(StackTraceElement caller, String tag, String content) {
        log(Log.VERBOSE, caller, tag, content);
    }

    public void d(StackTraceElement caller, String tag, String content) {
        log(Log.DEBUG, caller, tag, content);
    }

    public void i(StackTraceElement caller, String tag, String content) {
        log(Log.INFO, caller, tag, content);
    }

    public void w(StackTraceElement caller, String tag, String content) {
        log(Log.WARN, caller, tag, content);
    }

    public void e(StackTraceElement caller, String tag, String content) {
        log(Log.ERROR, caller, tag, content);
    }

    private void log(int priority, StackTraceElement caller, String tag, String content) {
        if (!debuggable || priority < logLevel) {
            return;
        }
        String where = caller == null ? "" : "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") ";
        Log.println(priority, tag, "[" + appId + "] " + where + content);
    }

    public static class Builder {
        private boolean debuggable = false;
        private int logLevel = Log.VERBOSE;
        private String appId = "";

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setAppID(String appId) {
            this.appId = appId;
            return this;
        }

        public VTLogger build() {
            return new VTLogger(this);
        }
    }
}
