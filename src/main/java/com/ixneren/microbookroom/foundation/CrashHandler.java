/*
 * get() builds a single shared instance on first use. init records the application and installs
 * the instance as the default handler, remembering the handler it replaces. When a thread dies,
 * uncaughtException first writes a log through saveCrashInfo and then hands the throwable on. The
 * handler is active only after init has been called.
 */
package com.ixneren.microbookroom.foundation;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ixneren.microbookroom.foundation.util.FileUtil;
import com.ixneren.microbookroom.foundation.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃捕获：作为默认的 UncaughtExceptionHandler，把异常栈写到 &lt;app cache&gt;/crash/ 下，
 * 再交给之前的 handler（系统默认会弹出崩溃并结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_DIR = "crash";

    /**
     * volatile lets the unlocked check in get() see a fully built instance once another thread has
     * published it.
     */
    private volatile static CrashHandler instance;

    private Application application;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static CrashHandler get() {
        // The outer check skips the lock after creation; the inner check stops two threads that
        // both passed the outer one from each building an instance.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Installs this handler once. Calling again keeps the first previous handler, so the chain
     * never points back at itself.
     */
    public synchronized void init(Application application) {
        this.application = application;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // A null result means the directory or file could not be written; the log line then
            // reports "nowhere".
            File file = saveCrashInfo(thread, throwable);
            LogUtil.d("CrashHandler", "crash saved to " + (file != null ? file.getAbsolutePath() : "nowhere"));
        } catch (Throwable ignore) {
            // Writing the log must never hide the original crash.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            // With no earlier handler, nothing else would end the process, so it kills itself;
            // System.exit runs only if killProcess has not already ended it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Writes device/app info and the stack trace to crash-yyyyMMdd-HHmmss-SSS.log. Returns the file,
     * or null if it could not be written.
     */
    private File saveCrashInfo(Thread thread, Throwable throwable) {
        // Millisecond precision keeps names distinct for crashes within the same second, and
        // Locale.US keeps the digits ASCII for the file name.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File dir = new File(FileUtil.getAppCachePath(), CRASH_DIR);
        // If the directory neither exists nor can be created, nothing is written and the caller
        // gets null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "crash-" + time + ".log");

        StringWriter stack = new StringWriter();
        PrintWriter stackWriter = new PrintWriter(stack);
        // printStackTrace also writes the chain of causes, so wrapped exceptions keep their root
        // cause in the log.
        throwable.printStackTrace(stackWriter);
        stackWriter.flush();

        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(time).append('\n');
        sb.append("thread: ").append(thread != null ? thread.getName() : "").append('\n');
        // Falls back to EnvConfig.application when init has not stored one, so version info can
        // still be found.
        Application app = application != null ? application : EnvConfig.application;
        if (app != null) {
            // A failed package lookup only drops the version line; the rest of the report is still
            // written.
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                sb.append("version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
            } catch (Exception ignore) {
            }
        }
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n\n");
        sb.append(stack.toString());

        OutputStreamWriter writer = null;
        try {
            // The encoding is set explicitly so the log bytes do not depend on the platform
            // default charset.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(sb.toString());
            writer.flush();
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            // Closing happens on both paths; a failure to close is ignored, because the content
            // has already been flushed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
