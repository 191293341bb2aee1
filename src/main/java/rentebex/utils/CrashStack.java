/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On a crash it logs and reports the stack trace, then passes the crash on to that previous
 * handler even if reporting fails.
 */
package rentebex.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import rentebex.handler.StatisticsHandler;

/**
 * 崩溃捕获：输出并上报崩溃堆栈，再交给原有的处理器
 */
public class CrashStack implements Thread.UncaughtExceptionHandler {
    private static CrashStack mCrashStack;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashStack getInstance() {
        if (mCrashStack == null) {
            mCrashStack = new CrashStack();
        }
        return mCrashStack;
    }

    public void init(Context context) {
        // 重复初始化时不把自己当作原有处理器，避免循环调用
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The default handler covers every thread that has no handler of its own.
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        // The stack is rendered to a string once, so the log and the report get the same text.
        ex.printStackTrace(new PrintWriter(sw));
        String stack = sw.toString();
        try {
            ZLog.error("程序崩溃[" + thread.getName() + "]", stack);
            StatisticsHandler.reportErrorLog("程序崩溃", String.valueOf(ex), stack, "崩溃日志", 5);
        } catch (Throwable e) {
            // 上报失败（如 SDK 尚未初始化）也要继续交给原有处理器
            e.printStackTrace();
        } finally {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
